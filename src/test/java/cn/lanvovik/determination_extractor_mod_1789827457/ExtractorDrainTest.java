package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

/** I24: a melee hit with the Determination Extractor drains min(10, HP) through the hurt pipeline for +10 Determination. */
class ExtractorDrainTest {
    @Test
    void zombieHitWithTheExtractorIsDrained() {
        ServerPlayer player = Game.join();
        ItemStack extractor = new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get());
        player.m_21008_(InteractionHand.MAIN_HAND, extractor);
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_21051_(Attributes.f_22276_).m_22100_(100.0);  // more than one drain's worth
        zombie.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(zombie);
        // Half health, so the lower max health the drain leaves does not clamp the result.
        float maxHealth = zombie.m_21233_(), health = maxHealth / 2;
        zombie.m_21153_(health);
        // What reaches each stage of the pipeline for this zombie (the last listeners at LOWEST).
        List<Float> seen = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingAttackEvent.class,
                e -> { if (e.getEntity() == zombie) seen.add(e.getAmount()); });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class,
                e -> { if (e.getEntity() == zombie) seen.add(e.getAmount()); });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class,
                e -> { if (e.getEntity() == zombie) seen.add(e.getAmount()); });

        Host.attack(player, zombie);

        assertEquals(3, seen.size(), "attack, hurt and damage events for the zombie: " + seen);
        assertEquals(10.0F, seen.get(0));          // the drain: min(10, HP)
        assertEquals(15.0F, seen.get(1));          // a LV 1 player deals x1.5 (LoveSystem)
        assertEquals(health - seen.get(2), zombie.m_21223_(), 1e-4);
        assertTrue(zombie.m_21023_(ModEffects.EXTRACTION.get()));
        assertTrue(zombie.m_21233_() < maxHealth);
        assertEquals(10, DeterminationHelper.getDetermination(player.m_21205_()));
    }
}
