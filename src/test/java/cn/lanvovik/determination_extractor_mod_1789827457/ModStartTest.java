/*
 * Checks in one test that the mod starts up: the extractor item, the number of registered items,
 * the Sans entity's registry key, the GOD effect's lookup by key, a god-state send that sets the
 * client flag, the common config file under the game directory, and the dexlevel command in the
 * server's command tree.
 */
package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DeterminationExtractorItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void loadsFromItsModClassAndRegistersEverything() throws Exception {
        // A player is joined first because sendGodState below needs a ServerPlayer to send to.
        ServerPlayer player = Game.join();
        assertTrue(ModItems.DETERMINATION_EXTRACTOR.get() instanceof DeterminationExtractorItem);
        // Exactly 87 entries, so adding or removing any item registration changes this count.
        assertEquals(87, ModItems.ITEMS.getEntries().size());
        assertEquals("determination_extractor_mod_1789827457:sans",
                ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.SANS.get()).toString());
        // Looking the effect up by its own key must give back the same registered instance.
        assertEquals(ModEffects.GOD.get(), ForgeRegistries.MOB_EFFECTS.getValue(ForgeRegistries.MOB_EFFECTS.getKey(ModEffects.GOD.get())));
        assertEquals("god", ForgeRegistries.MOB_EFFECTS.getKey(ModEffects.GOD.get()).m_135815_());
        // Sending throws for a packet the channel does not know.
        ModNetwork.sendGodState(player, true);
        // The test expects the client-side flag to be set by the time sendGodState returns.
        assertTrue(ModNetwork.GodStatePacket.clientIsGod);
        assertTrue(Files.exists(Game.DIR.resolve("config/determination_extractor_mod_1789827457-common.toml")));
        // Only checks that a dexlevel node exists at the root; its arguments aren't exercised
        // here.
        assertTrue(Host.server().m_129892_().m_82094_().getRoot().getChild("dexlevel") != null);
    }
}
