package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

/** I98: drinking Qingdao Beer gives DRUNK for 600 ticks; a second beer adds 600 to what is left. */
class BeerTest {
    @Test
    void beerMakesDrunkAndASecondBeerAdds600() {
        ServerPlayer player = Game.join();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QINGDAO_BEER.get(), 2));
        int useTicks = drink(player);
        assertEquals(1, player.m_21205_().m_41613_());
        assertEquals(600, player.m_21124_(ModEffects.DRUNK.get()).m_19557_());
        drink(player);
        assertEquals(0, player.m_21205_().m_41613_());
        assertEquals(600 - useTicks + 600, player.m_21124_(ModEffects.DRUNK.get()).m_19557_());
    }

    /** Right-click with the beer, then tick through its use time; nothing is drunk before the last tick. */
    private static int drink(ServerPlayer player) {
        int count = player.m_21205_().m_41613_();
        int useTicks = player.m_21205_().m_41779_();
        Host.use(player, InteractionHand.MAIN_HAND);
        Host.tick(useTicks - 1);
        assertEquals(count, player.m_21205_().m_41613_());
        if (count == 2) assertNull(player.m_21124_(ModEffects.DRUNK.get()));
        Host.tick();
        return useTicks;
    }
}
