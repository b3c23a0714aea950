/*
 * Tests the mod's chat commands. Each test runs a command through Host.command, from the console
 * or from a player's source, and checks the returned count, where 1 means it ran and 0 means it
 * was refused. Each test also checks the side effects on players, effects, mob stats and the
 * server's ban and player lists. God status and operator status persist across the shared server.
 * Tests that create a permanent god undo it with Game.restart in a finally block, and tests that
 * grant op revoke it in finally, so later tests start from the usual state.
 */
package cn.lanvovik.determination_extractor_mod_1789827457;

import static cn.lanvovik.determination_extractor_mod_1789827457.Game.MSG;
import static cn.lanvovik.determination_extractor_mod_1789827457.Game.got;
import static cn.lanvovik.determination_extractor_mod_1789827457.Game.joinAt;
import static cn.lanvovik.determination_extractor_mod_1789827457.Game.name;
import static cn.lanvovik.determination_extractor_mod_1789827457.Game.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LendPowerManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.RainbowTrail;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;
import cn.lanvovik.determination_extractor_mod_1789827457.util.VhsAntiCheat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ZainVirusManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

/** Commands (C1-C8). Area x 2000..2199. */
class CommandJobsTest {
    /**
     * Toggles operator status for the player's profile on the server-wide list. Callers turn it
     * off in a finally block so a failed assertion cannot leave the player an op for other tests.
     */
    private static void op(ServerPlayer p, boolean on) {
        Host.server().m_6846_().setOp(p.m_36316_(), on);
    }

    /** A creative player who becomes the server's permanent god with the God Heart; undo with Game.restart(). */
    private static ServerPlayer god(int x, int z) {
        ServerPlayer god = joinAt(x, z);
        Game.becomeGod(god);
        return god;
    }

    @Test // C1: /dexgiveup ends a player's soul state with a real death; refused outside the soul state
    void c1_dexgiveupEndsSoulState() {
        ServerPlayer p = joinAt(2060, 0);
        assertEquals(1, Host.command(Host.console(), "dexlevel set " + name(p) + " 5"));  // no LV1 refuse-death roll
        // Refused because the player is still alive and outside the soul state, so there is
        // nothing to give up yet.
        assertEquals(0, Host.command(Host.source(p), "dexgiveup"));
        p.m_6469_(p.m_269291_().m_269264_(), 1000f);  // lethal, nothing saves a LV5 player
        // At LV5 the lethal hit is not refused, so the player drops into the soul state at exactly
        // 1 health instead of dying.
        assertTrue(SoulMechanics.isSoulActive(p));
        assertEquals(1f, p.m_21223_());
        assertTrue(got(p, "soul_state"));
        // The console is not a player and has no soul state, so the command refuses it even while
        // a soul state exists.
        assertEquals(0, Host.command(Host.console(), "dexgiveup"));
        // Ending the soul state this way is a real death, which the death handler sees and uses to
        // clear the soul flag checked below.
        assertEquals(1, Host.command(Host.source(p), "dexgiveup"));
        assertTrue(p.m_21224_());
        assertFalse(SoulMechanics.isSoulActive(p));  // the death handler cleared the soul state
    }

    @Test // C2: /dexgod awe, trail, exit and return for the permanent god; denied to anyone else
    void c2_dexgodCommands() {
        // The permanent god is server-wide state, so the finally block restores the game even if
        // an assertion fails midway.
        try {
            ServerPlayer god = god(2080, 0), other = joinAt(2082, 0);
            assertEquals(0, Host.command(Host.source(other), "dexgod awe"));
            assertTrue(got(other, "god_command_denied"));
            assertEquals(1, Host.command(Host.source(god), "dexgod awe"));
            // Awe locks every other player but never the god; the second identical call below
            // releases the lock, so the subcommand is a toggle.
            assertTrue(PermanentGod.isAweLocked(other));
            assertFalse(PermanentGod.isAweLocked(god));
            assertEquals(1, Host.command(Host.source(god), "dexgod awe"));
            assertFalse(PermanentGod.isAweLocked(other));
            assertEquals(1, Host.command(Host.source(god), "dexgod trail"));
            assertTrue(RainbowTrail.isGodTrailEnabled(god));
            assertEquals(1, Host.command(Host.source(god), "dexgod exit"));
            assertTrue(got(god, "god_retired"));
            assertFalse(PermanentGod.isPermanentGod(god));
            assertNull(god.m_21124_(ModEffects.GOD.get()));
            // After exit the player is still the stored holder but no longer counts as a god, so
            // god-only subcommands refuse them.
            assertEquals(0, Host.command(Host.source(god), "dexgod awe"));  // a retired holder is no god
            // Only the retired holder may return; any other player gets 0.
            assertEquals(0, Host.command(Host.source(other), "dexgod return"));
            assertEquals(1, Host.command(Host.source(god), "dexgod return"));
            assertTrue(got(god, "god_returned"));
            assertTrue(PermanentGod.isPermanentGod(god));
            assertNotNull(god.m_21124_(ModEffects.GOD.get()));
        } finally {
            Game.restart();
        }
    }

    @Test // C3: /dexmerge accept joins a Lend Me Your Power invite, deny drops it; no invite -> 0
    void c3_dexmergeAcceptAndDeny() {
        ServerPlayer owner = joinAt(2100, 0), yes = joinAt(2102, 0), no = joinAt(2104, 0);
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LEND_ME_YOUR_POWER.get()));
        // The first use starts the selection phase; the accept and deny answers below only work
        // while that invite is open.
        Host.use(owner, InteractionHand.MAIN_HAND);  // opens the selection and invites everyone online
        assertTrue(LendPowerManager.isSelecting(owner));
        assertEquals(1, Host.command(Host.source(yes), "dexmerge accept"));
        assertTrue(got(yes, "lend_accepted"));
        // An accepted invite is consumed, so a second accept finds nothing and returns 0.
        assertEquals(0, Host.command(Host.source(yes), "dexmerge accept"));  // invite used up
        assertEquals(1, Host.command(Host.source(no), "dexmerge deny"));
        assertTrue(got(no, "lend_denied"));
        // Deny also drops the invite, so a later accept from the same player fails.
        assertEquals(0, Host.command(Host.source(no), "dexmerge accept"));
        Host.use(owner, InteractionHand.MAIN_HAND);  // second use: the fusion takes in the accepted player
        try {
            assertTrue(LendPowerManager.isFused(owner));
        } finally {
            // A use while fused ends the fusion; it runs only if the fusion started, so a failed
            // assertion above does not leave the owner fused.
            if (LendPowerManager.isFused(owner)) Host.use(owner, InteractionHand.MAIN_HAND);  // ends it
        }
    }

    @Test // C4: a /tp to the god becomes a request; /dexgodtp accept teleports the requester, deny drops it
    void c4_dexgodtpAnswersTeleportRequests() {
        try {
            ServerPlayer god = god(2120, 0), a = joinAt(2130, 10), b = joinAt(2140, 20);
            // The teleport does not happen and returns 0; it is turned into a pending request that
            // both players are told about.
            assertEquals(0, Host.command(Host.source(a), "tp " + name(god)));
            assertTrue(got(a, "god_tp_requested"));
            assertTrue(got(god, "god_tp_request"));
            // Only the god may answer requests, so another player naming the requester is refused.
            assertEquals(0, Host.command(Host.source(b), "dexgodtp accept " + name(a)));  // not the god
            assertEquals(1, Host.command(Host.source(god), "dexgodtp accept " + name(a)));
            // Accepting moves the requester exactly onto the god's x and z.
            assertEquals(god.m_20185_(), a.m_20185_(), 1e-9);
            assertEquals(god.m_20189_(), a.m_20189_(), 1e-9);
            assertTrue(got(a, "god_tp_accepted"));
            // The request was removed when answered, so answering it again returns 0.
            assertEquals(0, Host.command(Host.source(god), "dexgodtp accept " + name(a)));  // answered already
            // The longer command name is intercepted too; its result is not checked, only the
            // pending request it creates.
            Host.command(Host.source(b), "teleport " + name(god));
            assertEquals(1, Host.command(Host.source(god), "dexgodtp deny " + name(b)));
            assertTrue(got(b, "god_tp_denied"));
            // joinAt(2140, 20) put b at x 2140.5, so an unchanged x shows the deny did not move
            // the requester.
            assertEquals(2140.5, b.m_20185_(), 1e-9);
            assertEquals(0, Host.command(Host.source(god), "dexgodtp deny " + name(b)));
        } finally {
            Game.restart();
        }
    }

    @Test // C5: /dexvhs (op 2): off/on, ban (ban + kick after 100 t), unban, pardon; exempt players refused
    void c5_dexvhsBansAndUnbans() {
        ServerPlayer admin = joinAt(2160, 0), suspect = joinAt(2162, 0), creative = joinAt(2164, 0);
        creative.m_143403_(GameType.CREATIVE);
        // Without op the command is refused before any subcommand runs.
        assertEquals(0, Host.command(Host.source(admin), "dexvhs off"));  // not an op
        op(admin, true);
        try {
            assertEquals(1, Host.command(Host.source(admin), "dexvhs off"));
            assertFalse(VhsAntiCheat.isEnabled());
            assertEquals(1, Host.command(Host.source(admin), "dexvhs on"));
            assertTrue(VhsAntiCheat.isEnabled());
            // A creative player is exempt, so the ban is refused for them.
            assertEquals(0, Host.command(Host.source(admin), "dexvhs ban " + name(creative)));  // exempt
            assertEquals(1, Host.command(Host.source(admin), "dexvhs ban " + name(suspect)));
            // After 99 ticks the banned player is still online, because the kick waits for the
            // full 100 ticks.
            Host.tick(99);
            assertNotNull(Host.server().m_6846_().m_11259_(suspect.m_20148_()));
            // Two more ticks pass the delay: the name is on the ban list and the player is no
            // longer on the server.
            Host.tick(2);
            assertTrue(Host.server().m_6846_().m_11295_().m_11406_(suspect.m_36316_()));
            assertNull(Host.server().m_6846_().m_11259_(suspect.m_20148_()));  // kicked
            assertEquals(1, Host.command(Host.source(admin), "dexvhs unban " + name(suspect)));
            assertFalse(Host.server().m_6846_().m_11295_().m_11406_(suspect.m_36316_()));
            // The player is no longer banned, so a second unban has nothing to remove and returns
            // 0.
            assertEquals(0, Host.command(Host.source(admin), "dexvhs unban " + name(suspect)));
            // Pardon is accepted for an exempt player even though a ban was refused for them.
            assertEquals(1, Host.command(Host.source(admin), "dexvhs pardon " + name(creative)));
            assertTrue(got(creative, "vhs_pardoned"));
        } finally {
            op(admin, false);
        }
    }

    @Test // C6: /dexlevel set and add change a player's LOVE LV, clamped to 1..20; needs op 2; a locked LOVE stays
    void c6_dexlevelSetsAndAddsLove() {
        ServerPlayer admin = joinAt(2000, 0), target = joinAt(2002, 0);
        String name = target.m_36316_().getName();
        // Refused for a non-op, and the target keeps the starting level of 1.
        assertEquals(0, Host.command(Host.source(admin), "dexlevel set " + name + " 5"));  // not an op
        assertEquals(1, LoveSystem.getLevel(target));
        op(admin, true);
        try {
            assertEquals(1, Host.command(Host.source(admin), "dexlevel set " + name + " 5"));
            assertEquals(5, LoveSystem.getLevel(target));
            assertEquals(100, LoveSystem.getExp(target));   // 5 * 5 * 4
            assertTrue(got(admin, "dexlevel_set"));
            // 5 - 10 = -5, which is clamped up to the minimum LV 1.
            assertEquals(1, Host.command(Host.source(admin), "dexlevel add " + name + " -10"));
            assertEquals(1, LoveSystem.getLevel(target));
            // 1 + 100 = 101, which is clamped down to the maximum LV 20.
            assertEquals(1, Host.command(Host.source(admin), "dexlevel add " + name + " 100"));
            assertEquals(20, LoveSystem.getLevel(target));
            // Set does not clamp: 667 is outside 1..20, so the command is refused and the level
            // stays 20.
            assertEquals(0, Host.command(Host.source(admin), "dexlevel set " + name + " 667"));  // out of range
            assertEquals(20, LoveSystem.getLevel(target));
            target.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GENOCIDE_WILL.get()));
            Host.use(target, InteractionHand.MAIN_HAND);  // Genocide Will: LOVE locked
            // The command still reports success, but the Genocide Will lock keeps the level at 20.
            assertEquals(1, Host.command(Host.source(admin), "dexlevel set " + name + " 5"));
            assertEquals(20, LoveSystem.getLevel(target));
        } finally {
            op(admin, false);
        }
    }

    @Test // C7: /dexmoblevel sets a mob's LV and scales it; a non-living target is refused
    void c7_dexmoblevelSetsMobLevel() {
        ServerPlayer p = joinAt(2020, 0);
        ServerLevel level = (ServerLevel) p.m_9236_();
        Zombie zombie = spawn(EntityType.f_20501_, level, 2023, 64, 0);
        ItemEntity item = new ItemEntity(level, 2024, 64, 0, new ItemStack(Items.f_42415_));
        level.m_7967_(item);
        CommandSourceStack console = Host.console();
        // With level 3 the zombie is two levels above 1, so the check below expects max health 20
        // raised by 10% to 22.
        assertEquals(1, Host.command(console, "dexmoblevel " + zombie.m_20149_() + " 3"));
        assertEquals(3, LoveSystem.mobLevel(zombie));
        // HP +5% and attack +10% per LV above 1
        assertEquals(20.0 * 1.10, zombie.m_21233_(), 1e-6);
        // An item entity is not a living mob, so the command returns 0 and sends the
        // invalid-target message to the console's failure feedback.
        assertEquals(0, Host.command(console, "dexmoblevel " + item.m_20149_() + " 3"));
        assertTrue(console.failures.stream().anyMatch(c -> c.getString().equals(MSG + "dexmoblevel_invalid")));
    }

    @Test // C8: /dexform puts a player in a state; /dexform clear cures Zain and removes DESPERATE_RUN
    void c8_dexformSetsAndClearsStates() {
        ServerPlayer p = joinAt(2040, 0);
        String name = p.m_36316_().getName();
        CommandSourceStack console = Host.console();
        // The console source passes the op check, so every form subcommand here succeeds.
        assertEquals(1, Host.command(console, "dexform ggfell " + name));
        assertEquals(600, p.m_21124_(ModEffects.GG_FELL.get()).m_19557_());
        assertTrue(got(p, "form_ggfell"));
        assertEquals(1, Host.command(console, "dexform zain " + name));
        assertTrue(ZainVirusManager.isInfected(p));
        assertNotNull(p.m_21124_(ModEffects.ZAIN.get()));
        assertEquals(1, Host.command(console, "dexform desperate " + name));
        assertNotNull(p.m_21124_(ModEffects.DESPERATE_RUN.get()));
        // Clear cures the Zain infection, removing both the infected flag and the ZAIN effect, and
        // also removes DESPERATE_RUN in the same call.
        assertEquals(1, Host.command(console, "dexform clear " + name));
        assertFalse(ZainVirusManager.isInfected(p));
        assertNull(p.m_21124_(ModEffects.ZAIN.get()));
        assertNull(p.m_21124_(ModEffects.DESPERATE_RUN.get()));
        assertTrue(got(p, "zain_cured_command"));
        // The player's own source lacks op 2, so the god form is refused and no GOD effect is
        // applied.
        assertEquals(0, Host.command(Host.source(p), "dexform god " + name));  // needs op 2
        assertNull(p.m_21124_(ModEffects.GOD.get()));
    }
}
