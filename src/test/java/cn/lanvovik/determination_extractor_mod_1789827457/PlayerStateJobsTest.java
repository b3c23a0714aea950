package cn.lanvovik.determination_extractor_mod_1789827457;

import static cn.lanvovik.determination_extractor_mod_1789827457.Game.got;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.HumanSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.item.OxygenCylinderItem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TvDomainManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ZainVirusManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

/** Player-wide states P31-P49, in x 4000..4999 (each test at x = 4000 + 40 * slot, z = 500). */
class PlayerStateJobsTest {
    private static final String MSG = "message.determination_extractor_mod_1789827457.";

    /** A fresh player at (4000 + 40 * slot, 64, 500), LOVE level 2 (LV1 would roll refuse-death). */
    private static ServerPlayer join(int slot) {
        ServerPlayer player = Game.join();
        player.m_6034_(4000 + 40 * slot + 0.5, 64, 500.5);
        Host.command(Host.console(), "dexlevel set " + name(player) + " 2");
        return player;
    }

    private static String name(ServerPlayer player) { return player.m_36316_().getName(); }

    private static int console(String line) { return Host.command(Host.console(), line); }

    /** A zombie beside the player; with armour 0 and the given max health (0 = as it comes). */
    private static Zombie zombie(ServerPlayer near, double dx, double health) {
        Zombie zombie = EntityType.f_20501_.m_20615_(near.m_9236_());
        zombie.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_());
        if (health > 0) {
            zombie.m_21051_(Attributes.f_22284_).m_22100_(0);
            zombie.m_21051_(Attributes.f_22276_).m_22100_(health);
            zombie.m_21153_((float) health);
        }
        near.m_9236_().m_7967_(zombie);
        return zombie;
    }

    /** A zombie's melee hit on the player. */
    private static boolean zombieHits(ServerPlayer player, float amount) {
        return player.m_6469_(player.m_269291_().m_269333_(zombie(player, 1, 0)), amount);
    }

    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type, double r) {
        return ((ServerLevel) player.m_9236_()).m_45976_(type, new AABB(player.m_20183_()).m_82400_(r));
    }

    private static boolean has(LivingEntity entity, MobEffect effect) { return entity.m_21124_(effect) != null; }

    @Test
    void p31_loginGivesSoulAndBookAndRespawnReappliesThem() {
        // P31: login assigns a soul quality (named in a message), its passive and the guide book; respawn re-applies.
        ServerPlayer player = join(0);
        SoulQuality quality = SoulQualityManager.getQuality(player);
        assertNotNull(quality);
        assertTrue(got(player, "soul_quality"));
        assertTrue(got(player, "guide_book_received"));
        assertTrue(has(player, quality.passiveEffect()));
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == Items.f_42615_));
        Host.command(Host.console(), "dexlevel set " + name(player) + " 5");
        float maxHp = player.m_21233_();
        player.m_6074_();
        assertTrue(player.m_21224_());
        ServerPlayer fresh = Host.respawn(player);
        assertEquals(quality, SoulQualityManager.getQuality(fresh));
        assertTrue(has(fresh, quality.passiveEffect()));
        assertEquals(maxHp, fresh.m_21233_(), 1e-4, "LV5 HP bonus re-applied");
        assertFalse(fresh.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == Items.f_42615_), "book once only");
    }

    @Test
    void p32_deathClearsPerLifeStates() {
        // P32: death ends Slaughter Wave (its attack modifier too), frees prisoner and mute, counts the death, leaves a soul.
        ServerPlayer player = join(1);
        double attack = player.m_21133_(Attributes.f_22281_);
        console("dexform slaughter " + name(player));
        assertTrue(player.m_21133_(Attributes.f_22281_) > attack);
        player.getPersistentData().m_128379_("jd_prisoner", true);
        player.getPersistentData().m_128379_("dex_overlord_no_attack", true);
        player.m_6074_();
        assertTrue(player.m_21224_());
        assertFalse(has(player, ModEffects.SLAUGHTER_WAVE.get()));
        assertEquals(attack, player.m_21133_(Attributes.f_22281_), 1e-6);
        assertFalse(player.getPersistentData().m_128441_("jd_prisoner"));
        assertFalse(player.getPersistentData().m_128441_("dex_overlord_no_attack"));
        assertEquals(1, SoulQualityManager.persisted(player).m_128451_("dex_syndrome_deaths"));
        assertEquals(1, near(player, HumanSoulEntity.class, 4).size());
    }

    @Test
    void p33_persistedDataSurvivesDeath() {
        // P33: LOVE, soul quality and counters live in PlayerPersisted and come through death; root keys don't.
        ServerPlayer player = join(2);
        console("dexlevel set " + name(player) + " 7");
        SoulQuality quality = SoulQualityManager.getQuality(player);
        player.getPersistentData().m_128379_("dex_some_life_flag", true);
        player.m_6074_();
        ServerPlayer fresh = Host.respawn(player);
        assertEquals(7, LoveSystem.getLevel(fresh));
        assertEquals(quality, SoulQualityManager.getQuality(fresh));
        assertEquals(1, SoulQualityManager.persisted(fresh).m_128451_("dex_syndrome_deaths"));
        assertFalse(fresh.getPersistentData().m_128441_("dex_some_life_flag"));
        fresh.m_6074_();
        assertEquals(2, SoulQualityManager.persisted(Host.respawn(fresh)).m_128451_("dex_syndrome_deaths"));
    }

    @Test
    void p34_lastStandComesBeforeTheReviveTokenAndBypassSkipsTokens() {
        // P34: Oxygen (carried) answers a lethal hit before a revive token; bypass damage skips the token.
        ServerPlayer player = join(3);
        player.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
        Host.use(player, InteractionHand.MAIN_HAND);
        assertEquals(1, SoulQualityManager.getReviveTokens(player));
        player.m_150109_().m_36054_(new ItemStack(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        zombieHits(player, 1000);
        assertEquals(1.0F, player.m_21223_());
        assertTrue(OxygenCylinderItem.isLastStand(player));
        assertEquals(1, SoulQualityManager.getReviveTokens(player));

        ServerPlayer other = join(4);
        other.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
        Host.use(other, InteractionHand.MAIN_HAND);
        other.m_6074_();
        assertTrue(other.m_21224_(), "bypassing damage is not answered by a token");
        assertEquals(1, SoulQualityManager.getReviveTokens(other));
        ServerPlayer third = join(5);
        third.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
        Host.use(third, InteractionHand.MAIN_HAND);
        zombieHits(third, 1000);
        assertEquals(1.0F, third.m_21223_());
        assertTrue(got(third, "revive_token_used"));
    }

    @Test
    void p34_zainCureAndMcdRageSurviveLethalHits() {
        // P34: a Zain-infected player's lethal hit is cured instead (0 damage); under McD rage a lethal hit leaves 1 HP.
        ServerPlayer infected = join(6);
        console("dexform zain " + name(infected));
        assertTrue(ZainVirusManager.isInfected(infected));
        float hp = infected.m_21223_();
        zombieHits(infected, 1000);
        assertEquals(hp, infected.m_21223_());
        assertFalse(ZainVirusManager.isInfected(infected));
        assertTrue(got(infected, "zain_cured_fatal"));
        ServerPlayer player = join(6);
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(ModEffects.MCD_RAGE.get(), 200, 0));
        zombieHits(player, 1000);
        assertTrue(player.m_6084_());
        assertEquals(1.0F, player.m_21223_());
    }

    @Test
    void p35_statesCancelEveryAttack() {
        // P35: GOD, THICK_MEAT, SUPER_VOID, HELL_CRUSH, Desperate Run, perfect invisibility cancel any attack.
        int slot = 7;
        for (String form : List.of("god", "thickmeat", "supervoid", "hellcrush", "desperate", "perfectinvis")) {
            ServerPlayer player = join(slot++);
            assertEquals(1, console("dexform " + form + " " + name(player)));
            float hp = player.m_21223_();
            assertFalse(zombieHits(player, 5), form);
            assertEquals(hp, player.m_21223_(), form);
        }
        ServerPlayer plain = join(slot);
        assertTrue(zombieHits(plain, 5));
        assertTrue(plain.m_21223_() < plain.m_21233_());
    }

    @Test
    void p36_prisonerMuteAndNoAttackLockOut() {
        // P36: a hall prisoner or Overlord-muted player can't attack or click; a no-attack mob can't hit and loses its target.
        for (String flag : List.of("jd_prisoner", "dex_overlord_no_attack")) {
            ServerPlayer player = join(14);
            player.getPersistentData().m_128379_(flag, true);
            Zombie target = zombie(player, 2, 100);
            float hp = target.m_21223_();
            Host.attack(player, target);
            assertEquals(hp, target.m_21223_(), flag);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QINGDAO_BEER.get()));
            Host.use(player, InteractionHand.MAIN_HAND);
            Host.tick(40);
            assertNull(player.m_21124_(ModEffects.DRUNK.get()), flag);
            target.m_146870_();
        }
        ServerPlayer player = join(15);
        Zombie muted = zombie(player, 1, 0);
        muted.getPersistentData().m_128356_("pjj_no_attack_until", player.m_9236_().m_46467_() + 100);
        muted.m_6710_(player);
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(muted), 5));
        Host.tick();
        assertNull(muted.m_5448_());
    }

    @Test
    void p38_outgoingMultipliers() {
        // P38: HELL_CRUSH x10, SUPER_VOID x2 (stacking), DESPERATE_RUN x5 and x10 more against undead.
        ServerPlayer player = join(16);
        float base = hit(player, zombie(player, 2, 10000));
        console("dexform hellcrush " + name(player));
        assertEquals(base * 10, hit(player, zombie(player, 2, 10000)), base * 1e-3);
        console("dexform supervoid " + name(player));
        assertEquals(base * 20, hit(player, zombie(player, 2, 10000)), base * 1e-3);
        ServerPlayer runner = join(17);
        float plain = hit(runner, zombie(runner, 2, 10000));
        console("dexform desperate " + name(runner));
        assertEquals(plain * 50, hit(runner, zombie(runner, 2, 10000)), plain * 1e-3);
    }

    @Test
    void p39_godKillCreditsThePlayer() {
        // P39: a GOD holder's hit kills at once through CombatHelper.kill, credited to the player (LOVE EXP of a LV3 mob: +7).
        ServerPlayer player = join(18);
        console("dexform god " + name(player));
        Zombie target = zombie(player, 2, 0);
        target.getPersistentData().m_128405_("dex_lv_override", 3);
        int exp = LoveSystem.getExp(player);
        Host.attack(player, target);
        assertTrue(target.m_21224_());
        assertEquals(exp + 7, LoveSystem.getExp(player));
    }

    @Test
    void p40_executionNegatedByHellCrushAndOxygen() {
        // P40: a LV20 slash on a weak player is negated under HELL_CRUSH; a carried Oxygen Cylinder starts its last stand.
        ServerPlayer executioner = join(19);
        console("dexlevel set " + name(executioner) + " 20");
        ServerPlayer crushed = join(19);
        console("dexform hellcrush " + name(crushed));
        crushed.m_150109_().m_36054_(new ItemStack(Items.f_42500_));
        crushed.m_21153_(2);
        Host.tick(10);
        Host.attack(executioner, crushed);
        assertTrue(crushed.m_6084_());
        assertEquals(2F, crushed.m_21223_());
        assertTrue(crushed.m_150109_().m_36063_(new ItemStack(Items.f_42500_)));
        ServerPlayer carrier = join(19);
        carrier.m_150109_().m_36054_(new ItemStack(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        carrier.m_21153_(3);
        Host.tick(10);
        Host.attack(executioner, carrier);
        assertTrue(carrier.m_6084_());
        assertTrue(OxygenCylinderItem.isLastStand(carrier));
        assertEquals(1F, carrier.m_21223_());
    }

    @Test
    void p41_executionPurgesInventoryAndBuffs() {
        // P41: a LV20 slash executes a weak player: inventory and beneficial effects gone, the executioner gets a soul.
        ServerPlayer executioner = join(20);
        console("dexlevel set " + name(executioner) + " 20");
        ServerPlayer victim = join(20);
        victim.m_150109_().m_36054_(new ItemStack(Items.f_42500_, 5));
        victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19596_, 200, 0));
        victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19597_, 200, 0));
        victim.m_21153_(2);
        Host.tick(10);
        Host.attack(executioner, victim);
        assertTrue(victim.m_21224_());
        assertFalse(victim.m_150109_().m_36063_(new ItemStack(Items.f_42500_)));
        assertFalse(has(victim, MobEffects.f_19596_));
        assertTrue(has(victim, MobEffects.f_19597_), "harmful effects stay");
        assertTrue(java.util.Arrays.stream(SoulQuality.values()).anyMatch(q -> executioner.m_150109_().m_36063_(q.createStack())));
    }

    @Test
    void p42_extractorHpBonusesStackAndGoOnDeath() {
        // P42: each self-heal with the extractor adds a +10 max-HP modifier (and heals); death removes them all.
        ServerPlayer player = join(21);
        player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
        float max = player.m_21233_();
        player.m_21153_(5);
        Host.use(player, InteractionHand.MAIN_HAND);
        Host.use(player, InteractionHand.MAIN_HAND);
        assertTrue(player.m_21233_() >= max + 20, "two +10 modifiers (scaled by LOVE's multiplier)");
        assertEquals(25F, player.m_21223_(), 1e-3);
        assertEquals(2, player.getPersistentData().m_128437_("dex_hp_mods", 8).size());
        player.m_143403_(net.minecraft.world.level.GameType.SURVIVAL);
        player.m_6074_();
        assertEquals(max, player.m_21233_(), 1e-3);
        assertFalse(player.getPersistentData().m_128441_("dex_hp_mods"));
    }

    @Test
    void p43_desperateRunFromAParryThenWeakOncePerLife() {
        // P43: parrying with Danmu Jiji at low HP and stamina, a hit starts Desperate Run: wall, pinned attacker,
        // attacks on the player cancelled; after 57 s a 30 s weak phase (blind, no attacks); once per life.
        ServerPlayer player = join(22);
        parryAtLowHealthAndStamina(player);
        Zombie attacker = zombie(player, 3, 0);
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(attacker), 5));
        assertTrue(has(player, ModEffects.DESPERATE_RUN.get()));
        assertTrue(got(player, "desperate_run_started"));
        assertTrue(attacker.m_21525_(), "attacker pinned (no AI)");
        assertFalse(zombieHits(player, 5));
        Host.tick(1141);
        assertFalse(has(player, ModEffects.DESPERATE_RUN.get()));
        assertTrue(has(player, MobEffects.f_19610_));
        assertFalse(attacker.m_21525_(), "attacker released");
        Zombie target = zombie(player, 2, 100);
        float hp = target.m_21223_();
        Host.attack(player, target);
        assertEquals(hp, target.m_21223_(), "no attacks while weak");
        Host.tick(600);
        Host.attack(player, target);
        assertTrue(target.m_21223_() < hp);
        Host.use(player, InteractionHand.MAIN_HAND);
        player.m_21153_(1);
        cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager.setStamina(player, 0);
        player.m_6469_(player.m_269291_().m_269333_(attacker), 0.5F);
        assertFalse(has(player, ModEffects.DESPERATE_RUN.get()), "once per life");
    }

    @Test
    void p44_slaughterWaveThenWeak() {
        // P44: /dexform slaughter: attack x99, full stamina for 25 s; then 10 s blind + dark, attacks and clicks cancelled.
        ServerPlayer player = join(23);
        double attack = player.m_21133_(Attributes.f_22281_);
        cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager.setStamina(player, 10);
        assertEquals(1, console("dexform slaughter " + name(player)));
        assertEquals(attack * 99, player.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(100F, cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager.getStamina(player));
        Host.tick(501);
        assertFalse(has(player, ModEffects.SLAUGHTER_WAVE.get()));
        assertEquals(attack, player.m_21133_(Attributes.f_22281_), 1e-6);
        assertTrue(has(player, MobEffects.f_19610_) && has(player, MobEffects.f_216964_));
        Zombie target = zombie(player, 2, 100);
        float hp = target.m_21223_();
        Host.attack(player, target);
        assertEquals(hp, target.m_21223_());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QINGDAO_BEER.get()));
        Host.use(player, InteractionHand.MAIN_HAND);
        Host.tick(40);
        assertNull(player.m_21124_(ModEffects.DRUNK.get()));
        Host.tick(200);
        Host.attack(player, target);
        assertTrue(target.m_21223_() < hp);
    }

    @Test
    void p45_fengyunErasesHostilesThenDissolves() {
        // P45 (and P37): /dexform fengyun: flight, a mob targeting the player dies within 5 t, an attacker dies,
        // bypass damage is ignored while dissolving; after 4528 + 80 t the player dies with no soul.
        ServerPlayer player = join(24);
        float base = hit(player, zombie(player, 2, 100000));
        // Started on a game tick that is a multiple of 256: the stored start's low byte is zero.
        while (player.m_9236_().m_46467_() % 256 != 0) Host.tick();
        assertEquals(1, console("dexform fengyun " + name(player)));
        assertEquals(base * 100, hit(player, zombie(player, 2, 100000)), base * 0.1, "P38: FENGYUN x100 (cfg)");
        Zombie hunter = zombie(player, 10, 0);
        hunter.m_6710_(player);
        Zombie bystander = zombie(player, -10, 0);
        Host.tick(5);
        assertTrue(player.m_150110_().f_35936_);
        assertTrue(hunter.m_21224_());
        assertFalse(bystander.m_21224_());
        Zombie attacker = zombie(player, 2, 0);
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(attacker), 5));
        assertTrue(attacker.m_21224_());
        bystander.m_146870_();
        Host.tick(4528);
        assertFalse(has(player, ModEffects.FENGYUN.get()));
        assertTrue(got(player, "fengyun_dissolve"));
        player.m_6074_();
        assertTrue(player.m_6084_(), "P37: bypassing damage ignored while dissolving");
        Host.tick(80);
        assertTrue(player.m_21224_());
        assertFalse(player.m_150110_().f_35936_);
        assertTrue(near(player, HumanSoulEntity.class, 4).isEmpty());
    }

    @Test
    void p46_undyingHeroFromTheFishThenMelt() {
        // P46 (and P34): a lethal hit with the Commitment Fish on a full bar leaves 1 HP and UNDYING_HERO;
        // attacks are cancelled, cooldowns cleared, the bar drains 1/s; at 0 a 100-t melt, then death.
        ServerPlayer player = join(25);
        top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).resolve().get()
                .setEquippedCurio("charm", 0, new ItemStack(ModItems.COMMITMENT_FISH.get()));
        player.getPersistentData().m_128405_("dex_commitment_bar", 83);
        float base = hit(player, zombie(player, 2, 10000));
        zombieHits(player, 1000);
        assertEquals(1F, player.m_21223_());
        assertTrue(has(player, ModEffects.UNDYING_HERO.get()));
        assertEquals(base * 5, hit(player, zombie(player, 2, 10000)), base * 0.01, "P38: UNDYING_HERO x5");
        assertTrue(got(player, "undying_hero_message"));
        assertFalse(zombieHits(player, 5));
        player.m_36335_().m_41524_(ModItems.QINGDAO_BEER.get(), 100);
        Host.tick();
        assertFalse(player.m_36335_().m_41519_(ModItems.QINGDAO_BEER.get()), "the mod's item cooldowns cleared");
        Host.tick(20 * 83);
        assertFalse(has(player, ModEffects.UNDYING_HERO.get()));
        assertTrue(got(player, "undying_melt"));
        assertTrue(player.m_6084_());
        Host.tick(101);
        assertTrue(player.m_21224_());
    }

    @Test
    void p47_darkWorldEmpowersTheOwnerAndWeakensOthers() {
        // P47 (and P49): a Kirisaki Knife slam opens a 40-radius black shell after 40 t: the owner gets LOVE x2 and the
        // domain buffs, another player the debuffs and a stun; shell blocks can't be broken; after 600 + 60 t all is undone.
        ServerPlayer owner = Game.join();
        owner.m_6034_(4500.5, 64, 900.5);
        Host.command(Host.console(), "dexlevel set " + name(owner) + " 2");
        ServerPlayer other = Game.join();
        other.m_6034_(4510.5, 64, 900.5);
        SoulQualityManager.persisted(other).m_128359_(SoulQualityManager.QUALITY_KEY, "courage"); // DETERMINATION is exempt
        Zombie mob = zombie(other, 2, 0);
        Host.command(Host.console(), "dexlevel set " + name(other) + " 2");
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KIRISAKI_KNIFE.get()));
        BlockPos ground = new BlockPos(4500, 63, 900);
        assertEquals(InteractionResult.SUCCESS, Host.useOn(owner, InteractionHand.MAIN_HAND, ground, Direction.UP));
        Host.tick(41);
        owner.m_20256_(Vec3.f_82478_); // landed after the slam
        assertTrue(DarkWorldManager.ownsActive(owner));
        assertEquals(0.2 * 2 * 2, loveAttack(owner), 1e-6, "LOVE x2");
        assertEquals(2, owner.m_21124_(MobEffects.f_19598_).m_19564_());
        assertEquals(4, owner.m_21124_(MobEffects.f_19616_).m_19564_());
        assertTrue(has(other, MobEffects.f_19613_) && has(other, MobEffects.f_19610_));
        assertEquals(0.0, loveAttack(other), 1e-6, "LOVE x0");
        assertTrue(other.getPersistentData().m_128454_(DarkWorldManager.STUN_KEY) > 0);
        assertTrue(mob.m_21525_() && has(mob, MobEffects.f_19613_), "mobs stunned (no AI) and weakened");
        Host.tick(80);
        BlockPos shell = null; // the shell's one block in column x = centre + 40
        for (int y = -64; y < 320 && shell == null; y++)
            if (!owner.m_9236_().m_8055_(new BlockPos(4540, y, 900)).m_60795_()) shell = new BlockPos(4540, y, 900);
        assertNotNull(shell);
        assertFalse(Host.breakBlock(other, shell));
        assertFalse(owner.m_9236_().m_8055_(shell).m_60795_());
        Host.tick(600 - 80 + 1);
        assertFalse(DarkWorldManager.ownsActive(owner));
        Host.tick(60);
        assertTrue(owner.m_9236_().m_8055_(shell).m_60795_(), "shell restored");
        assertFalse(mob.m_21525_());
        assertNull(owner.m_21124_(MobEffects.f_19598_), "haste III gone");
        assertEquals(0.2 * 2, loveAttack(owner), 1e-6);
    }

    /** The LOVE attack modifier's amount (0 when absent). */
    private static double loveAttack(ServerPlayer player) {
        var mod = player.m_21051_(Attributes.f_22281_).m_22111_(LoveSystem.PLAYER_ATTACK_UUID);
        return mod == null ? 0 : mod.m_22218_();
    }

    @Test
    void p48_domainBuffsFromTwoDomainsAddUp() {
        // P48: Dark World (Haste III) and a TV domain's night scene (Haste IV) sum to amplifier 5, infinite;
        // back to III when the TV domain ends, gone once neither domain wants it.
        ServerPlayer owner = Game.join();
        owner.m_6034_(4700.5, 64, 900.5);
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KIRISAKI_KNIFE.get()));
        Host.useOn(owner, InteractionHand.MAIN_HAND, new BlockPos(4700, 63, 900), Direction.UP);
        Host.tick(41);
        owner.m_20256_(Vec3.f_82478_); // landed after the slam
        assertEquals(2, owner.m_21124_(MobEffects.f_19598_).m_19564_());
        owner.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.TV_TIME.get()));
        for (int i = 0; i < 5; i++) Host.use(owner, InteractionHand.OFF_HAND); // start, then 4 scenes on: night
        Host.tick();
        assertEquals(5, owner.m_21124_(MobEffects.f_19598_).m_19564_());
        assertEquals(-1, owner.m_21124_(MobEffects.f_19598_).m_19557_(), "infinite");
        owner.m_20260_(true);
        Host.use(owner, InteractionHand.OFF_HAND);
        Host.tick(41);
        assertEquals(2, owner.m_21124_(MobEffects.f_19598_).m_19564_(), "back to Dark World's alone");
        Host.tick(600);
        assertNull(owner.m_21124_(MobEffects.f_19598_));
    }

    @Test
    void p49_godBreaksADomainAndLogoutLiftsAwe() {
        // P49 (and P31 logout): a TV domain's shell block can't be broken by its owner; the permanent god breaking it
        // collapses the domain at once (god_break_domain); the god's logout frees the players locked by awe.
        Game.restart(); // no god yet; the god made here goes with the next restart
        try {
            ServerPlayer god = Game.join();
            god.m_6034_(4300.5, 64, 200.5);
            Game.becomeGod(god);
            ServerPlayer owner = join(8);
            owner.m_6034_(4300.5, 64, 200.5);
            owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TV_TIME.get()));
            Host.use(owner, InteractionHand.MAIN_HAND);
            Host.tick(40);
            BlockPos shell = new BlockPos(4320, 64, 200);
            assertFalse(owner.m_9236_().m_8055_(shell).m_60795_());
            assertFalse(Host.breakBlock(owner, shell));
            assertTrue(TvDomainManager.ownsActive(owner));
            assertTrue(Host.breakBlock(god, shell));
            assertTrue(got(god, "god_break_domain"));
            Host.tick();
            assertFalse(TvDomainManager.ownsActive(owner));
            assertTrue(owner.m_9236_().m_8055_(new BlockPos(4280, 64, 200)).m_60795_(), "whole shell restored");

            assertEquals(1, Host.command(Host.source(god), "dexgod awe"));
            assertTrue(PermanentGod.isAweLocked(owner));
            Zombie target = zombie(owner, 2, 100);
            float hp = target.m_21223_();
            Host.attack(owner, target);
            assertEquals(hp, target.m_21223_(), "P36: awe-locked players can't attack");
            Host.logout(god);
            assertFalse(PermanentGod.isAweLocked(owner));
            Host.attack(owner, target);
            assertTrue(target.m_21223_() < hp);
        } finally {
            Game.restart();
        }
    }

    @Test
    void p43_p47_i126_closingTheServerPutsBackWallPinAndShells() {
        // P43, P47, I126: the server closes during a Desperate Run, a Dark World and a TV domain, which only its
        // memory knows: the wall, the pinned attacker and both shells are put back before it goes.
        ServerPlayer player = join(24);
        parryAtLowHealthAndStamina(player);
        Zombie attacker = zombie(player, 3, 0);
        player.m_6469_(player.m_269291_().m_269333_(attacker), 5);
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos wall = new BlockPos(4963, 64, 498);  // beside the attacker, at his feet
        assertFalse(level.m_8055_(wall).m_60795_());
        ServerPlayer owner = Game.join();
        owner.m_6034_(4960.5, 64, 700.5);
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KIRISAKI_KNIFE.get()));
        Host.useOn(owner, InteractionHand.MAIN_HAND, new BlockPos(4960, 63, 700), Direction.UP);
        Host.tick(41);
        owner.m_20256_(Vec3.f_82478_);
        owner.m_6034_(4960.5, 64, 700.5);
        owner.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.TV_TIME.get()));
        Host.use(owner, InteractionHand.OFF_HAND);
        Host.tick(80);
        BlockPos tv = new BlockPos(4980, 64, 700);
        BlockPos dark = null;  // the Dark World shell's one block in column x = centre + 40
        for (int y = -64; y < 320 && dark == null; y++)
            if (!level.m_8055_(new BlockPos(5000, y, 700)).m_60795_()) dark = new BlockPos(5000, y, 700);
        assertNotNull(dark);
        assertFalse(level.m_8055_(tv).m_60795_());
        Game.restart();
        assertTrue(level.m_8055_(wall).m_60795_(), "wall taken down");
        assertFalse(attacker.m_21525_() || attacker.m_20068_(), "attacker's AI and gravity back");
        assertTrue(level.m_8055_(dark).m_60795_() && level.m_8055_(tv).m_60795_(), "both shells restored");
    }

    /** The player, wearing the Judgment Eye, parries with Danmu Jiji at 1 HP and no stamina. */
    private static void parryAtLowHealthAndStamina(ServerPlayer player) {
        player.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DANMU_JIJI.get()));
        Host.use(player, InteractionHand.MAIN_HAND);
        player.m_21153_(1);
        cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager.setStamina(player, 0);
    }

    /** A full-charge melee hit; the target's health lost. */
    private static float hit(ServerPlayer player, Zombie target) {
        Host.tick(10);
        float before = target.m_21223_();
        Host.attack(player, target);
        float lost = before - target.m_21223_();
        target.m_146870_();
        assertTrue(lost > 0);
        return lost;
    }
}
