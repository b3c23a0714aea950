package cn.lanvovik.determination_extractor_mod_1789827457;

import static cn.lanvovik.determination_extractor_mod_1789827457.Game.got;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.HumanSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MonsterSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ZainVirusManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Player systems P13-P30, in x 3000..3999 (each test at x = 3000 + 25 * slot). */
class PlayerSystemJobsTest {

    /** A fresh player at (3000 + 25 * slot, 64, 500) with the given LOVE level (LV1 rolls refuse-death). */
    private static ServerPlayer join(int slot, int level) {
        ServerPlayer player = Game.join();
        player.m_6034_(3000 + 25 * slot + 0.5, 64, 500.5);
        if (level != 1) Host.command(Host.console(), "dexlevel set " + name(player) + " " + level);
        return player;
    }

    /** A creative player at LV2 who becomes the server's permanent god with the God Heart, then plays in survival;
     *  the test undoes it with Game.restart(). */
    private static ServerPlayer god(int slot) {
        ServerPlayer god = join(slot, 2);
        Game.becomeGod(god);
        god.m_143403_(GameType.SURVIVAL);
        return god;
    }

    private static String name(ServerPlayer player) { return player.m_36316_().getName(); }

    private static Zombie zombie(ServerPlayer near) {
        Zombie zombie = EntityType.f_20501_.m_20615_(near.m_9236_());
        zombie.m_6034_(near.m_20185_() + 1, near.m_20186_(), near.m_20189_());
        near.m_9236_().m_7967_(zombie);
        return zombie;
    }

    /** A zombie's melee hit on the player, as the zombie's attack deals it. */
    private static boolean zombieHits(ServerPlayer player, float amount) {
        return player.m_6469_(player.m_269291_().m_269333_(zombie(player)), amount);
    }

    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type) {
        return ((ServerLevel) player.m_9236_()).m_45976_(type, new AABB(player.m_20183_()).m_82400_(8));
    }

    @Test
    void p13_soulStateAfterDeath() {
        // P13: a lethal hit nothing saves leaves 1 HP and a Human Soul; /dexgiveup ends it with a real death.
        ServerPlayer player = join(0, 2);
        zombieHits(player, 1000);
        assertTrue(player.m_6084_());
        assertEquals(1.0F, player.m_21223_());
        assertTrue(SoulMechanics.isSoulActive(player));
        assertTrue(got(player, "soul_state"));
        List<HumanSoulEntity> souls = near(player, HumanSoulEntity.class);
        assertEquals(1, souls.size());
        assertEquals(player.m_20148_(), souls.get(0).getOwnerUUID());
        Host.tick(5);
        assertEquals(1.0F, player.m_21223_());
        assertEquals(1, Host.command(Host.source(player), "dexgiveup"));
        assertTrue(player.m_21224_());
        assertTrue(souls.get(0).m_213877_());
        assertTrue(near(player, HumanSoulEntity.class).isEmpty(), "no new soul on the final death");
        assertFalse(SoulMechanics.isSoulActive(player));
    }

    @Test
    void p13_soulStateEndsByAHitALostSoulOrItsCollection() {
        // P13: in the soul state a further hit is a real death; a vanished or collected soul finalizes the state.
        ServerPlayer hit = join(1, 2);
        zombieHits(hit, 1000);
        hit.f_19802_ = 0;
        zombieHits(hit, 5);
        assertTrue(hit.m_21224_());
        assertTrue(near(hit, HumanSoulEntity.class).isEmpty());

        ServerPlayer lost = join(2, 2);
        zombieHits(lost, 1000);
        near(lost, HumanSoulEntity.class).get(0).m_146870_();
        Host.tick();
        assertTrue(lost.m_21224_());
        assertFalse(SoulMechanics.isSoulActive(lost));
        assertEquals(0, Host.command(Host.source(join(3, 2)), "dexgiveup"), "not in the soul state");

        ServerPlayer owner = join(37, 2), collector = join(38, 2);
        zombieHits(owner, 1000);
        HumanSoulEntity soul = near(owner, HumanSoulEntity.class).get(0);
        collector.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);  // bare hand (not the guide book)
        Host.interact(collector, InteractionHand.MAIN_HAND, soul);
        assertTrue(got(collector, "soul_collected"));
        assertTrue(collector.m_150109_().m_36063_(soul.getQuality().createStack()));
        assertTrue(owner.m_21224_());
        assertTrue(soul.m_213877_());
    }

    @Test
    void p13_extractorRevivesFromTheSoulState() {
        // P13: an extractor used on the soul revives its owner there at full health (60 Determination);
        // such a revived player's later death leaves no soul (P15).
        ServerPlayer owner = join(1, 2), reviver = join(1, 2);
        owner.m_6034_(3025.5, 64, 800.5);
        reviver.m_6034_(3027.5, 64, 800.5);
        float max = owner.m_21233_();
        zombieHits(owner, 1000);
        HumanSoulEntity soul = near(owner, HumanSoulEntity.class).get(0);
        ItemStack extractor = new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get());
        DeterminationHelper.setDetermination(extractor, 100);
        reviver.m_21008_(InteractionHand.MAIN_HAND, extractor);
        Host.interact(reviver, InteractionHand.MAIN_HAND, soul);
        assertTrue(got(owner, "revived"));
        assertFalse(SoulMechanics.isSoulActive(owner));
        assertTrue(soul.m_213877_());
        assertEquals(max + 30, owner.m_21223_(), 1e-3);  // full, then the revive's +30 max HP heals too
        assertEquals(40, DeterminationHelper.getDetermination(reviver.m_21205_()));
        owner.f_19802_ = 0;
        owner.m_6469_(owner.m_269291_().m_269341_(), 1000);
        assertTrue(owner.m_21224_());
        assertTrue(near(owner, HumanSoulEntity.class).isEmpty());
    }

    @Test
    void p14_reviveTokenSavesALethalHit() {
        // P14: a used DETERMINATION soul gives a token; a lethal hit spends it and leaves 1 HP.
        ServerPlayer player = join(4, 2);
        player.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
        Host.use(player, InteractionHand.MAIN_HAND);
        assertTrue(player.m_21205_().m_41619_());
        assertEquals(1, SoulQualityManager.getReviveTokens(player));
        zombieHits(player, 1000);
        assertEquals(1.0F, player.m_21223_());
        assertTrue(got(player, "revive_token_used"));
        assertFalse(SoulMechanics.isSoulActive(player));
        assertEquals(0, SoulQualityManager.getReviveTokens(player));
    }

    @Test
    void p14_tokensSurviveDeath() {
        // P14: tokens are kept over a death (the void is not saved by a token) and a respawn.
        ServerPlayer player = join(5, 2);
        player.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
        Host.use(player, InteractionHand.MAIN_HAND);
        player.m_6469_(player.m_269291_().m_269341_(), 1000);
        assertTrue(player.m_21224_());
        ServerPlayer back = Host.respawn(player);
        assertEquals(1, SoulQualityManager.getReviveTokens(back));
    }

    @Test
    void p15_deathDropsTheSoulOfTheQuality() {
        // P15: a player's death leaves a Human Soul of their quality; a drained mob's death a Monster Soul.
        ServerPlayer player = join(6, 2);
        SoulQuality quality = SoulQualityManager.getQuality(player);
        assertNotNull(quality);
        player.m_6469_(player.m_269291_().m_269341_(), 1000);
        assertTrue(player.m_21224_());
        List<HumanSoulEntity> souls = near(player, HumanSoulEntity.class);
        assertEquals(1, souls.size());
        assertEquals(quality, souls.get(0).getQuality());

        ServerPlayer drainer = join(7, 1);  // LV1 deals x1.5 to monsters: the drain of all 4 HP is lethal
        drainer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
        Zombie zombie = zombie(drainer);
        zombie.m_21153_(4);
        Host.attack(drainer, zombie);
        assertTrue(zombie.m_21224_());
        List<MonsterSoulEntity> monsterSouls = near(drainer, MonsterSoulEntity.class);
        assertEquals(1, monsterSouls.size());
        assertEquals("minecraft:zombie", monsterSouls.get(0).m_32055_().m_41783_().m_128461_("monster_type"));
    }

    @Test
    void p16_permanentGodIsKeptAcrossARestart(@TempDir Path dir) {
        // P16: the God Heart's holder is recorded in the overworld's saved data and is god (and a free caster)
        // again after a restart.
        try {
            Host.startServer(dir);
            ServerPlayer god = god(8);
            String name = name(god);
            Host.server().m_129783_().m_8895_().m_78151_();  // the server saves its levels' data on stop
            Host.startServer(dir);
            ServerPlayer back = Host.login(name);
            assertTrue(PermanentGod.isPermanentGod(back));
            back.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
            Host.tick();
            assertEquals(100, DeterminationHelper.getDetermination(back.m_21205_()), "a free caster even in survival");
            assertFalse(PermanentGod.isPermanentGod(join(9, 2)));
        } finally {
            Game.restart();
        }
    }

    @Test
    void p17_permanentGodIsProtected() {
        // P17: attacks on the god are cancelled, mobs cannot target it, mod effects except GOD/MEMORY are denied,
        // and a death is cancelled with a full heal.
        try {
            ServerPlayer god = god(10);
            float max = god.m_21233_(), hp = god.m_21223_();
            assertFalse(zombieHits(god, 1000));
            assertFalse(god.m_6469_(god.m_269291_().m_269341_(), 1000));
            assertEquals(hp, god.m_21223_());
            Zombie zombie = zombie(god);
            zombie.m_6710_(god);
            assertNull(zombie.m_5448_());
            god.m_7292_(new MobEffectInstance(ModEffects.DRUNK.get(), 100, 0));
            god.m_7292_(new MobEffectInstance(ModEffects.MEMORY.get(), 100, 0));
            assertFalse(god.m_21023_(ModEffects.DRUNK.get()));
            assertTrue(god.m_21023_(ModEffects.MEMORY.get()));
            god.m_21153_(0);
            god.m_6667_(god.m_269291_().m_287172_());
            assertEquals(max, god.m_21223_());
            assertTrue(god.m_6084_());
        } finally {
            Game.restart();
        }
    }

    @Test
    void p18_godCommandShield() {
        // P18: /ban, /ban-ip, /kick, /deop naming the holder are cancelled (cannot_touch_god); bans of the holder
        // are lifted on the next server tick.
        try {
            ServerPlayer god = god(11), other = join(12, 2);
            for (String line : List.of("ban " + name(god), "minecraft:kick " + name(god).toUpperCase(),
                    "deop " + name(god), "ban-ip " + god.m_9239_())) {
                other.messages.clear();
                Host.command(Host.source(other), line);
                assertTrue(got(other, "cannot_touch_god"), line);
            }
            other.messages.clear();
            Host.command(Host.source(other), "ban " + name(other));
            assertFalse(got(other, "cannot_touch_god"));
            Host.server().m_6846_().m_11295_().m_11381_(new UserBanListEntry(god.m_36316_()));
            Host.tick();
            assertFalse(Host.server().m_6846_().m_11295_().m_11406_(god.m_36316_()));
        } finally {
            Game.restart();
        }
    }

    @Test
    void p19_godAweLocksOthersUntilTheGodLogsOut() {
        // P19: with awe on, other players' attacks and item clicks are cancelled; the god's logout lifts it.
        try {
            ServerPlayer god = god(13), other = join(14, 2);
            assertEquals(1, Host.command(Host.source(god), "dexgod awe"));
            Zombie zombie = zombie(other);
            float hp = zombie.m_21223_();
            Host.attack(other, zombie);
            assertEquals(hp, zombie.m_21223_());
            other.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
            Host.use(other, InteractionHand.MAIN_HAND);
            assertEquals(1, other.m_21205_().m_41613_(), "the soul is not used");
            Host.logout(god);
            assertFalse(PermanentGod.isAweLocked(other));
            Host.attack(other, zombie);
            assertTrue(zombie.m_21223_() < hp);
        } finally {
            Game.restart();
        }
    }

    @Test
    void p20_retiredGodReturnsOnALethalHitOrDeath() {
        // P20: a retired holder is no god; a lethal hit is absorbed (god_returned), and so is a death.
        try {
            ServerPlayer god = god(15);
            Host.command(Host.source(god), "dexgod exit");
            assertFalse(PermanentGod.isPermanentGod(god));
            assertTrue(zombieHits(god, 5));
            assertTrue(god.m_21223_() < god.m_21233_());
            god.f_19802_ = 0;
            zombieHits(god, 1000);
            assertTrue(got(god, "god_returned"));
            assertTrue(PermanentGod.isPermanentGod(god));
            assertEquals(god.m_21233_(), god.m_21223_());
            assertFalse(SoulMechanics.isSoulActive(god));

            Host.command(Host.source(god), "dexgod exit");
            god.f_19802_ = 0;
            god.m_6469_(god.m_269291_().m_269341_(), 1000);  // the void: no save answers it, the death is cancelled
            assertTrue(god.m_6084_());
            assertTrue(PermanentGod.isPermanentGod(god));
        } finally {
            Game.restart();
        }
    }

    @Test
    void p21_godRainbowTrail() {
        // P21: with /dexgod trail on, the god leaves dust at the feet every tick; once retired, none.
        try {
            ServerPlayer god = god(36);
            ServerLevel level = (ServerLevel) god.m_9236_();
            assertEquals(1, Host.command(Host.source(god), "dexgod trail"));
            level.particles.clear();
            Host.tick(3);
            assertEquals(3, trail(god));
            Host.command(Host.source(god), "dexgod exit");
            level.particles.clear();
            Host.tick(3);
            assertEquals(0, trail(god));
        } finally {
            Game.restart();
        }
    }

    /** Dust bursts sent at the player's feet. */
    private static long trail(ServerPlayer player) {
        return ((ServerLevel) player.m_9236_()).particles.stream().filter(p -> p.particle() instanceof DustParticleOptions
                && p.x() == player.m_20185_() && p.y() == player.m_20186_() + 0.1 && p.z() == player.m_20189_()).count();
    }

    @Test
    void p22_godTierMeleeKillsAndOtherHurtsAre777x() {
        // P22: a GOD holder's melee leaves the target without AI and dead; its other hurts deal 777x as true damage.
        ServerPlayer player = join(16, 2);
        Host.command(Host.console(), "dexform god " + name(player));
        Zombie zombie = zombie(player);
        Host.attack(player, zombie);
        assertTrue(zombie.m_21525_());
        assertTrue(zombie.m_21224_());

        Zombie other = zombie(player);
        float hp = other.m_21223_();
        other.m_6469_(player.m_269291_().m_269075_(player), 0.01F);
        assertEquals(hp - 7.77F, other.m_21223_(), 1e-3);
    }

    @Test
    void p23_godEffectHolder() {
        // P23: GOD cancels attacks, denies harmful effects and grants flight, restored once GOD is gone.
        ServerPlayer player = join(17, 2);
        Host.command(Host.console(), "dexform god " + name(player));
        float hp = player.m_21223_();
        assertFalse(zombieHits(player, 1000));
        assertEquals(hp, player.m_21223_());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0));
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        Host.tick();
        assertTrue(player.m_150110_().f_35936_);
        player.m_21195_(ModEffects.GOD.get());
        Host.tick();
        assertFalse(player.m_150110_().f_35936_);
    }

    @Test
    void p25_freeCastersSkipCooldownsAndKeepExtractorsFull() {
        // P25: a creative player's mod cooldowns are cleared and extractors refilled every tick (a survival
        // player's are not), and its cooldowns are skipped.
        ServerPlayer creative = join(18, 2), survival = join(19, 2);
        creative.m_143403_(GameType.CREATIVE);
        for (ServerPlayer p : List.of(creative, survival)) {
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
            p.m_36335_().m_41524_(ModItems.GOD_HEART.get(), 100);
        }
        Host.tick();
        assertFalse(creative.m_36335_().m_41519_(ModItems.GOD_HEART.get()));
        assertEquals(100, DeterminationHelper.getDetermination(creative.m_21205_()));
        assertTrue(survival.m_36335_().m_41519_(ModItems.GOD_HEART.get()));
        assertEquals(0, DeterminationHelper.getDetermination(survival.m_21205_()));
        creative.m_36335_().m_41524_(ModItems.DETERMINATION_EXTRACTOR.get(), 100);
        Zombie zombie = zombie(creative);
        Host.attack(creative, zombie);  // the extractor's cooldown is skipped: a free caster's drain kills
        assertTrue(zombie.m_21224_());
        assertTrue(got(creative, "drained_kill"));
    }

    @Test
    void p24_pseudoGod() {
        // P24: the Chaos Grass God makes a pseudo god: double max HP (kept over a respawn), environmental hits
        // cancelled, mob hits not, and the God Heart refused.
        ServerPlayer player = join(20, 2);
        float max = player.m_21233_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHAOS_GRASS_GOD.get()));
        Host.use(player, InteractionHand.MAIN_HAND);
        assertTrue(PseudoGod.isPseudoGod(player));
        assertEquals(2 * max, player.m_21233_(), 1e-3);
        assertFalse(player.m_6469_(player.m_269291_().m_269549_(), 5));
        assertTrue(zombieHits(player, 5));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOD_HEART.get()));
        Host.use(player, InteractionHand.MAIN_HAND);
        assertTrue(got(player, "god_heart_forbidden"));
        assertFalse(player.m_21023_(ModEffects.GOD.get()));
        ServerPlayer back = Host.respawn(player);
        Host.tick();
        assertTrue(PseudoGod.isPseudoGod(back));
        assertEquals(2 * max, back.m_21233_(), 1e-3);
    }

    @Test
    void p26_trialGroup() {
        // P26: the Triple Trial used on players groups them (leader + 2): +10% max HP, +50% attack, no friendly
        // fire, kept over a death; a fourth is refused.
        ServerPlayer leader = join(21, 2), a = join(22, 2), b = join(23, 2), c = join(24, 2);
        a.m_6034_(leader.m_20185_() + 1, 64, 500.5);
        float maxHp = a.m_21233_();
        double attack = a.m_21133_(Attributes.f_22281_);
        leader.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TRIPLE_TRIAL.get()));
        Host.interact(leader, InteractionHand.MAIN_HAND, a);
        Host.interact(leader, InteractionHand.MAIN_HAND, b);
        Host.interact(leader, InteractionHand.MAIN_HAND, c);
        assertTrue(got(leader, "trial_full"));
        assertTrue(TrialManager.isSameGroup(a, b) && TrialManager.isSameGroup(leader, a));
        assertFalse(TrialManager.inTrial(c));
        Host.tick();
        assertEquals(maxHp * 1.1F, a.m_21233_(), 1e-3);
        assertEquals(attack * 1.5, a.m_21133_(Attributes.f_22281_), 1e-6);
        float hp = leader.m_21223_();
        Host.attack(a, leader);
        assertEquals(hp, leader.m_21223_());
        assertFalse(leader.m_6469_(leader.m_269291_().m_269075_(b), 5));
        a.m_6469_(a.m_269291_().m_269341_(), 1000);  // the trial is kept over a death
        ServerPlayer back = Host.respawn(a);
        Host.tick();
        assertTrue(TrialManager.isSameGroup(back, leader));
        assertEquals(attack * 1.5, back.m_21133_(Attributes.f_22281_), 1e-6);
    }

    @Test
    void p27_vhsFlagsFlyingAndKillAura() {
        // P27: 60 ticks hovering (no ground, no fall) or 5 victims at once lock the player (vhs_locked) and alert
        // the ops; creative players and ops are exempt.
        Host.command(Host.console(), "dexvhs on");
        ServerPlayer op = join(25, 2), hover = join(26, 2), creative = join(27, 2), aura = join(28, 2);
        Host.server().m_6846_().setOp(op.m_36316_(), true);
        try {
            creative.m_143403_(GameType.CREATIVE);
            BlockPos floor = aura.m_20183_().m_7495_();  // the aura player stands on a block
            aura.m_9236_().m_46597_(floor, Blocks.f_50735_.m_49966_());
            Host.tick(59);
            assertFalse(got(hover, "vhs_locked"));
            Host.tick();
            assertTrue(got(hover, "vhs_locked"));
            assertTrue(got(op, "vhs_alert"));
            assertFalse(got(creative, "vhs_locked"));
            assertFalse(got(op, "vhs_locked"));
            assertFalse(got(aura, "vhs_locked"));
            for (int i = 0; i < 4; i++) Host.attack(aura, zombie(aura));
            assertFalse(got(aura, "vhs_locked"));
            Host.attack(aura, zombie(aura));
            assertTrue(got(aura, "vhs_locked"));
        } finally {
            Host.server().m_6846_().setOp(op.m_36316_(), false);
        }
    }

    @Test
    void p28_zainInfection() {
        // P28: /dexform zain: ZAIN, max HP and attack x2, the trial left, undead ignore the player, and it rushes
        // at the nearest non-undead; DESPERATE_RUN refuses it.
        ServerPlayer player = join(29, 2), leader = join(30, 2), victim = join(31, 2);
        leader.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TRIPLE_TRIAL.get()));
        Host.interact(leader, InteractionHand.MAIN_HAND, player);
        victim.m_6034_(player.m_20185_() + 5, 64, 500.5);
        float maxHp = player.m_21233_();
        double attack = player.m_21133_(Attributes.f_22281_);
        Host.command(Host.console(), "dexform zain " + name(player));
        assertTrue(player.m_21023_(ModEffects.ZAIN.get()));
        assertTrue(got(player, "zain_infected"));
        assertEquals(2 * maxHp, player.m_21233_(), 1e-3);
        assertEquals(2 * attack, player.m_21133_(Attributes.f_22281_), 1e-6);
        assertFalse(TrialManager.inTrial(player));
        Zombie zombie = zombie(player);
        zombie.m_6710_(player);
        assertNull(zombie.m_5448_());
        Host.tick();
        assertTrue(player.m_20184_().f_82479_ > 0.5, "rushes toward the victim at +x");

        ServerPlayer runner = join(32, 2);
        Host.command(Host.console(), "dexform desperate " + name(runner));
        Host.command(Host.console(), "dexform zain " + name(runner));
        assertFalse(ZainVirusManager.isInfected(runner));
    }

    @Test
    void p28_zainSpreadsThroughHitsOnPlayers() {
        // P28: an infected player's hit infects the player hit at the spread chance (cfg 20%; here 100% and 0%).
        ServerPlayer infected = join(39, 2), hit = join(39, 2), spared = join(39, 2);
        Host.command(Host.console(), "dexform zain " + name(infected));
        double before = ModConfig.get(20.0, "zain.spreadPercent");
        try {
            ModConfig.set("zain.spreadPercent", 100);
            Host.attack(infected, hit);
            assertTrue(ZainVirusManager.isInfected(hit));
            ModConfig.set("zain.spreadPercent", 0);
            Host.attack(infected, spared);
            assertFalse(ZainVirusManager.isInfected(spared));
        } finally {
            ModConfig.set("zain.spreadPercent", before);
        }
    }

    @Test
    void p29_zainCureAndPurify() {
        // P29: a DESPERATE_RUN attacker's hit purifies (PURIFIED, no doubling); a lethal hit is absorbed and
        // cures; /dexform clear cures.
        ServerPlayer player = join(33, 2), runner = join(34, 2);
        runner.m_6034_(player.m_20185_() + 1, 64, 500.5);
        Host.command(Host.console(), "dexform zain " + name(player));
        float doubled = player.m_21233_();
        player.m_21153_(doubled);
        runner.m_21195_(SoulQualityManager.getQuality(runner).passiveEffect());  // e.g. Strength: a plain fist hit
        Host.command(Host.console(), "dexform desperate " + name(runner));
        Host.attack(runner, player);  // x5 under DESPERATE_RUN, still above half of the doubled max
        assertTrue(got(player, "zain_purified"));
        assertTrue(player.m_21023_(ModEffects.PURIFIED.get()));
        assertEquals(doubled / 2, player.m_21233_(), 1e-3);
        assertTrue(ZainVirusManager.isInfected(player));

        player.f_19802_ = 0;
        float hp = player.m_21223_();
        zombieHits(player, 1000);
        assertEquals(hp, player.m_21223_());
        assertFalse(ZainVirusManager.isInfected(player));
        assertFalse(player.m_21023_(ModEffects.ZAIN.get()));

        ServerPlayer other = join(35, 2);
        Host.command(Host.console(), "dexform zain " + name(other));
        Host.command(Host.console(), "dexform clear " + name(other));
        assertTrue(got(other, "zain_cured_command"));
        assertFalse(ZainVirusManager.isInfected(other));
    }

    @Test
    void p30_guideBookOnFirstLogin() {
        // P30: the first login gives the 22-page guide book once (guide_book_received); a respawn or a relog gives none.
        ServerPlayer player = Game.join();
        assertTrue(got(player, "guide_book_received"));
        List<ItemStack> books = player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42615_).toList();
        assertEquals(1, books.size());
        assertEquals("榴莲的ut神 · 指南", books.get(0).m_41783_().m_128461_("title"));
        assertEquals(22, books.get(0).m_41783_().m_128437_("pages", 8).size());
        ServerPlayer back = Host.respawn(player);
        assertFalse(got(back, "guide_book_received"));
        assertTrue(back.m_150109_().f_35974_.stream().noneMatch(s -> s.m_41720_() == Items.f_42615_));
        Host.logout(back);
        assertFalse(got(Host.login(name(back)), "guide_book_received"));
    }
}
