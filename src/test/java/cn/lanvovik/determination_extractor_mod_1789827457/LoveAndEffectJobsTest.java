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
import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

/** LOVE / mercy / soul / stamina systems (P1-P12) and mob effects (F1-F8). Area x 2200..2699. */
class LoveAndEffectJobsTest {
    private static ServerLevel overworld() {
        Game.start();
        return Host.server().m_129783_();
    }

    /** A zombie of the given LOVE LV (set as an op does, /dexmoblevel) and health. */
    private static Zombie zombie(ServerLevel level, double x, double z, int lv, float health) {
        Zombie zombie = spawn(EntityType.f_20501_, level, x, 64, z);
        assertEquals(1, Host.command(Host.console(), "dexmoblevel " + zombie.m_20149_() + " " + lv));
        zombie.m_21153_(health);
        return zombie;
    }

    private static void setLove(ServerPlayer p, int lv) {
        assertEquals(1, Host.command(Host.console(), "dexlevel set " + name(p) + " " + lv));
    }

    /** Hits the target once and returns what the hurt stage got / what the attack began with. */
    private static float hitRatio(ServerPlayer p, LivingEntity target) {
        List<Float> seen = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingAttackEvent.class,
                e -> { if (e.getEntity() == target) seen.add(e.getAmount()); });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class,
                e -> { if (e.getEntity() == target) seen.add(e.getAmount()); });
        Host.attack(p, target);
        assertEquals(2, seen.size(), "attack and hurt events: " + seen);
        return seen.get(1) / seen.get(0);
    }

    /** Villagers and sheep have no vanilla type constant in the stand-in: a plain type for them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Entity> EntityType<T> type(EntityType.EntityFactory factory) {
        return new EntityType<T>(factory, MobCategory.CREATURE, EntityDimensions.m_20395_(0.9f, 1.3f), false, 8, 3);
    }

    @Test // P1: kills give LOVE EXP (10 - mob LV below LV10, costs LV - 10 at or above); LV from EXP with +10% HP per LV
    void p1_killsEarnLoveExp() {
        ServerPlayer p = joinAt(2200, 0);
        ServerLevel level = (ServerLevel) p.m_9236_();
        Host.attack(p, zombie(level, 2201, 0, 1, 1f));
        assertEquals(9, LoveSystem.getExp(p));
        assertEquals(1, LoveSystem.getLevel(p));
        Host.tick(20);
        Host.attack(p, zombie(level, 2201, 2, 3, 1f));
        assertEquals(16, LoveSystem.getExp(p));
        assertEquals(2, LoveSystem.getLevel(p));  // LV2 needs 10
        assertEquals(0.2, p.m_21051_(Attributes.f_22276_).m_22111_(LoveSystem.PLAYER_HP_UUID).m_22218_(), 1e-9);
        Host.tick(20);
        Host.attack(p, zombie(level, 2201, 4, 15, 1f));
        assertEquals(11, LoveSystem.getExp(p));  // a LV15 kill costs 5
    }

    @Test // P2: a player's damage is multiplied by LV: x10.99 at 20, x2 at 19, x1.2 at 11-18, x1 at 2-10, LV1 x1.5 vs monsters only
    void p2_loveDamageMultiplier() {
        ServerPlayer p = joinAt(2220, 0);
        ServerLevel level = (ServerLevel) p.m_9236_();
        Sheep sheep = spawn(type(Sheep::new), level, 2221, 64, 3);
        assertEquals(1.0f, hitRatio(p, sheep), 1e-4);
        assertEquals(1.5f, hitRatio(p, zombie(level, 2221, 0, 5, 20f)), 1e-4);
        int[] lv = {5, 11, 19, 20};
        float[] mul = {1.0f, 1.2f, 2.0f, 10.99f};
        for (int i = 0; i < lv.length; i++) {
            setLove(p, lv[i]);
            Zombie z = zombie(level, 2221, 6 + 2 * i, 5, 20f);
            z.m_21051_(Attributes.f_22276_).m_22100_(1000.0);  // LV20 executes only weak targets
            z.m_21153_(z.m_21233_());
            assertEquals(mul[i], hitRatio(p, z), 1e-4, "LV" + lv[i]);
        }
    }

    @Test // P3: every 20 t: LV1 calms mobs targeting the player; LV>10 makes animals flee; LV>=19 villagers refuse trade
    void p3_loveWorldReactions() {
        ServerPlayer calm = joinAt(2240, 0);
        ServerLevel level = (ServerLevel) calm.m_9236_();
        Zombie zombie = zombie(level, 2242, 0, 12, 20f);
        zombie.m_6710_(calm);
        Host.tick(20);
        assertNull(zombie.m_5448_());
        ServerPlayer violent = joinAt(2240, 100);
        setLove(violent, 19);
        Sheep sheep = spawn(type(Sheep::new), level, 2243, 64, 100);
        Host.tick(20);
        assertTrue(sheep.m_20185_() > 2243, "the sheep moves away from the player");
        Villager villager = spawn(type(Villager::new), level, 2238, 64, 100);
        assertEquals(InteractionResult.FAIL, Host.interact(violent, InteractionHand.MAIN_HAND, villager));
        assertTrue(got(violent, "too_violent_to_trade"));
    }

    @Test // P4: a LV20 player's melee executes a target below its attack damage; a healthier player takes 10x attack
    void p4_lv20SlashExecution() {
        ServerPlayer p = joinAt(2260, 0), healthy = joinAt(2262, 0);
        ServerLevel level = (ServerLevel) p.m_9236_();
        setLove(p, 20);
        float attack = (float) p.m_21133_(Attributes.f_22281_);
        Zombie zombie = zombie(level, 2261, 0, 5, attack - 0.5f);
        Host.attack(p, zombie);
        assertTrue(zombie.m_21224_());
        assertTrue(zombie.getPersistentData().m_128471_("dex_slash_executed"));
        healthy.m_21051_(Attributes.f_22276_).m_22100_(500.0);
        healthy.m_21153_(healthy.m_21233_());
        float before = healthy.m_21223_();
        Host.attack(p, healthy);
        assertEquals(before - 10 * attack, healthy.m_21223_(), 1e-3);
    }

    @Test // P5: a lethal hit on a LV1 player is refused half the time (left at 1 HP, refuse_death), else the soul state
    void p5_lv1RefusesDeath() {
        int refused = 0, souls = 0;
        for (int i = 0; i < 16; i++) {
            ServerPlayer p = joinAt(2280 + i, 0);
            p.m_6469_(p.m_269291_().m_269264_(), 1000f);
            assertEquals(1f, p.m_21223_());
            if (got(p, "refuse_death")) refused++;
            if (SoulMechanics.isSoulActive(p)) souls++;
        }
        assertEquals(16, refused + souls);
        assertTrue(refused > 0 && souls > 0, refused + " refused, " + souls + " souls");
    }

    @Test // P6: mobs get a LOVE LV on joining (undead 10-19, Frisk 1) with +5% HP per LV above 1, at full health
    void p6_mobLevelsOnJoin() {
        ServerLevel level = overworld();
        Zombie zombie = spawn(EntityType.f_20501_, level, 2300, 64, 0);
        int lv = LoveSystem.mobLevel(zombie);
        assertTrue(lv >= 10 && lv <= 19, "zombie LV " + lv);
        assertEquals(20.0 * (1 + 0.05 * (lv - 1)), zombie.m_21233_(), 1e-6);
        assertEquals(zombie.m_21233_(), zombie.m_21223_(), 1e-6);
        FriskEntity frisk = spawn(ModEntities.FRISK.get(), level, 2302, 64, 0);
        assertEquals(1, LoveSystem.mobLevel(frisk));
        assertNull(frisk.m_21051_(Attributes.f_22276_).m_22111_(LoveSystem.MOB_HP_UUID));
    }

    @Test // P10: the Mercy Heart adds 20 mercy to those around; GOD holders read 0 and gain none; 100 spares
    void p10_mercyMeter() {
        ServerPlayer p = joinAt(2320, 0), godly = joinAt(2322, 0);
        p.m_143403_(GameType.CREATIVE);  // a free caster: no cooldown between uses
        assertEquals(1, Host.command(Host.console(), "dexform god " + name(godly)));
        Zombie zombie = zombie((ServerLevel) p.m_9236_(), 2321, 1, 5, 20f);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MERCY_HEART.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(20, MercyManager.getMercy(zombie));
        assertEquals(0, MercyManager.getMercy(godly));
        assertEquals(0, godly.getPersistentData().m_128451_(MercyManager.MERCY_KEY));
        for (int i = 0; i < 4; i++) Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(zombie.m_21224_());  // spared at 100
        assertTrue(zombie.getPersistentData().m_128471_("dex_spared"));
        assertEquals(0, LoveSystem.getExp(p));  // a spared mob gives no LOVE
    }

    @Test // P11: two Toriel pies walked into give a monster 100 mercy: it is spared, rises with no AI and vanishes after 120 t
    void p11_spareFlyAway() {
        ServerPlayer p = joinAt(2340, 0);
        ServerLevel level = (ServerLevel) p.m_9236_();
        Zombie zombie = zombie(level, 2342.5, 0.5, 5, 20f);
        BlockPos pos = new BlockPos(2342, 64, 0);
        level.m_46597_(pos, ModBlocks.TORIEL_PIE.get().m_49966_());
        Host.tick();
        assertEquals(50, MercyManager.getMercy(zombie));
        assertTrue(level.m_8055_(pos).m_60795_());  // eaten
        level.m_46597_(pos, ModBlocks.TORIEL_PIE.get().m_49966_());
        Host.tick();
        assertTrue(zombie.m_21525_());  // no AI while it is spared
        assertTrue(zombie.getPersistentData().m_128471_(MercyManager.SPARING_KEY));
        double y = zombie.m_20186_();
        Host.tick(60);
        assertTrue(zombie.m_20186_() > y + 10, "rises: " + y + " -> " + zombie.m_20186_());
        Host.tick(60);
        assertTrue(zombie.m_213877_());
        net.minecraft.world.phys.Vec3 end = zombie.m_20182_();
        assertTrue(level.m_45976_(ItemEntity.class, new net.minecraft.world.phys.AABB(end.f_82479_ - 3, end.f_82480_ - 3, end.f_82481_ - 3, end.f_82479_ + 3, end.f_82480_ + 3, end.f_82481_ + 3)).isEmpty());  // no drops
        assertEquals(0, LoveSystem.getExp(p));
    }

    @Test // P12: each player gets a soul quality on login, distinct while qualities are free, with its infinite passive
    void p12_soulQualityAndPassive() {
        Game.restart();  // no other players online
        EnumSet<SoulQuality> seen = EnumSet.noneOf(SoulQuality.class);
        ServerPlayer p = null;
        for (int i = 0; i < 7; i++) {
            p = joinAt(2360 + 2 * i, 0);
            SoulQuality q = SoulQualityManager.getQuality(p);
            assertNotNull(q);
            assertTrue(seen.add(q), "a quality no online player has");
            assertTrue(got(p, "soul_quality"));
            assertEquals(-1, p.m_21124_(q.passiveEffect()).m_19557_());
        }
        SoulQuality q = SoulQualityManager.getQuality(p);
        p.m_21195_(q.passiveEffect());
        Host.tick(100);
        assertNotNull(p.m_21124_(q.passiveEffect()));  // re-applied every 100 t
    }
    /** A fresh player wearing the Judgment Eye as a helmet. */
    private static ServerPlayer eyeWearer(int x, int z) {
        ServerPlayer p = joinAt(x, z);
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        return p;
    }

    @Test // P7: with the eye, stamina regenerates 0.05/t in combat, 0.10/t out of it; creative is kept full; below min Y: -20 and lifted
    void p7_staminaRegen() {
        ServerPlayer p = eyeWearer(2400, 0);
        ServerLevel level = (ServerLevel) p.m_9236_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BONE.get()));
        p.m_20260_(true);
        for (int i = 0; i < 6; i++) Host.use(p, InteractionHand.MAIN_HAND);  // 6 bursts of 5 bones: -30, in combat
        assertEquals(70f, StaminaManager.getStamina(p), 1e-3);
        Host.tick(20);
        assertEquals(71f, StaminaManager.getStamina(p), 1e-3);
        Host.tick(100);  // out of combat from here on: 0.1/t
        float s0 = StaminaManager.getStamina(p);
        Host.tick(10);
        assertEquals(s0 + 1f, StaminaManager.getStamina(p), 1e-3);
        level.m_46597_(new BlockPos(2400, 70, 0), Blocks.f_50135_.m_49966_());
        p.m_6034_(2400.5, -80, 0.5);
        Host.tick();
        assertEquals(s0 + 1.1f - 20f, StaminaManager.getStamina(p), 1e-3);
        assertTrue(p.m_20186_() > 70, "lifted onto the ground: " + p.m_20186_());
        p.m_143403_(GameType.CREATIVE);
        Host.tick();
        assertEquals(100f, StaminaManager.getStamina(p), 1e-3);
    }

    @Test // P8: an attacked eye wearer dodges: -5 stamina, a 1-block side blink, 20 t invulnerable, hit cancelled; refused under HELL_CRUSH
    void p8_staminaDodge() {
        ServerPlayer p = eyeWearer(2420, 0);
        Zombie zombie = zombie((ServerLevel) p.m_9236_(), 2421, 0, 5, 20f);
        float health = p.m_21223_();
        double x = p.m_20185_(), z = p.m_20189_();
        assertFalse(p.m_6469_(p.m_269291_().m_269333_(zombie), 4f));
        assertEquals(health, p.m_21223_());
        assertEquals(95f, StaminaManager.getStamina(p), 1e-3);
        assertEquals(1.0, Math.hypot(p.m_20185_() - x, p.m_20189_() - z), 1e-6);
        assertTrue(StaminaManager.isDodgeInvulnerable(p));
        Host.tick(21);
        assertFalse(StaminaManager.isDodgeInvulnerable(p));
        // Walled in on both sides, the dodge keeps him where he stands instead of inside a block.
        ServerPlayer walled = eyeWearer(2450, 0);
        for (int dx : new int[] {-1, 1})
            for (int dy = 0; dy < 2; dy++) walled.m_9236_().m_46597_(new BlockPos(2450 + dx, 64 + dy, 0), Blocks.f_50735_.m_49966_());
        assertFalse(walled.m_6469_(walled.m_269291_().m_269333_(zombie), 4f));
        assertEquals(2450.5, walled.m_20185_(), 1e-6);
        ServerPlayer crushed = eyeWearer(2430, 0);
        assertEquals(1, Host.command(Host.console(), "dexform hellcrush " + name(crushed)));
        crushed.m_6469_(crushed.m_269291_().m_269333_(zombie), 4f);
        assertEquals(100f, StaminaManager.getStamina(crushed), 1e-3);
        assertFalse(StaminaManager.isDodgeInvulnerable(crushed));
    }

    @Test // P9: abilities (the Bone) cost stamina all-or-nothing; free under SUPER_VOID
    void p9_abilityStaminaCost() {
        ServerPlayer p = eyeWearer(2440, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BONE.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(99f, StaminaManager.getStamina(p), 1e-3);
        p.m_20260_(true);  // sneaking: a burst of 5
        for (int i = 0; i < 19; i++) assertEquals(InteractionResult.SUCCESS, Host.use(p, InteractionHand.MAIN_HAND));
        assertEquals(4f, StaminaManager.getStamina(p), 1e-3);
        assertEquals(InteractionResult.FAIL, Host.use(p, InteractionHand.MAIN_HAND));
        assertEquals(4f, StaminaManager.getStamina(p), 1e-3);  // nothing taken
        assertTrue(got(p, "bone_no_stamina"));
        assertEquals(1, Host.command(Host.console(), "dexform supervoid " + name(p)));
        assertEquals(InteractionResult.SUCCESS, Host.use(p, InteractionHand.MAIN_HAND));
        assertEquals(4f, StaminaManager.getStamina(p), 1e-3);
    }

    @Test // F1: each Extractor drain stacks one EXTRACTION level: max HP -10 per level
    void f1_extractionLowersMaxHealth() {
        ServerPlayer p = joinAt(2500, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
        Zombie zombie = zombie((ServerLevel) p.m_9236_(), 2501, 0, 1, 20f);
        zombie.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        zombie.m_21153_(50f);
        Host.attack(p, zombie);
        assertEquals(0, zombie.m_21124_(ModEffects.EXTRACTION.get()).m_19564_());
        assertEquals(90.0, zombie.m_21233_(), 1e-6);
        Host.tick(201);  // past the extractor's cooldown (10 t, or 200 t when it jams)
        Host.attack(p, zombie);
        assertEquals(1, zombie.m_21124_(ModEffects.EXTRACTION.get()).m_19564_());
        assertEquals(80.0, zombie.m_21233_(), 1e-6);
    }

    @Test // F2: GG_FELL (/dexform ggfell): speed and attack x2, -1 HP a second, sets the living within 6 on fire
    void f2_ggFell() {
        ServerPlayer p = joinAt(2520, 0);
        Zombie near = zombie((ServerLevel) p.m_9236_(), 2524, 0, 1, 20f), far = zombie((ServerLevel) p.m_9236_(), 2530, 0, 1, 20f);
        double attack = p.m_21133_(Attributes.f_22281_), speed = p.m_21133_(Attributes.f_22279_);
        assertEquals(1, Host.command(Host.console(), "dexform ggfell " + name(p)));
        assertEquals(2 * attack, p.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(2 * speed, p.m_21133_(Attributes.f_22279_), 1e-6);
        float health = p.m_21223_();
        Host.tick(40);
        assertEquals(health - 2f, p.m_21223_(), 1e-4);
        assertTrue(near.m_20094_() > 0);  // burning
        assertEquals(0, far.m_20094_());
    }

    @Test // F3: MCD_RAGE: attack x3, armor x10, health raised back to 1 every tick
    void f3_mcdRage() {
        ServerPlayer p = joinAt(2540, 0);
        p.m_21051_(Attributes.f_22284_).m_22100_(2.0);
        double attack = p.m_21133_(Attributes.f_22281_);
        p.m_7292_(new MobEffectInstance(ModEffects.MCD_RAGE.get(), 200, 0));
        assertEquals(3 * attack, p.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(20.0, p.m_21133_(Attributes.f_22284_), 1e-6);
        p.m_21153_(0.25f);
        Host.tick();
        assertEquals(1f, p.m_21223_());
        // one that a hit has already killed stays dead: the tick does not raise a dying body to 1
        Zombie zombie = zombie(overworld(), 2542, 0, 1, 20f);
        zombie.m_7292_(new MobEffectInstance(ModEffects.MCD_RAGE.get(), 200, 0));
        zombie.m_6469_(p.m_269291_().m_269425_(), 1000f);
        Host.tick();
        assertTrue(zombie.m_21224_());
    }

    @Test // F4: THICK_MEAT (/dexform thickmeat): attack x4
    void f4_thickMeat() {
        ServerPlayer p = joinAt(2560, 0);
        double attack = p.m_21133_(Attributes.f_22281_);
        assertEquals(1, Host.command(Host.console(), "dexform thickmeat " + name(p)));
        assertEquals(1200, p.m_21124_(ModEffects.THICK_MEAT.get()).m_19557_());
        assertEquals(4 * attack, p.m_21133_(Attributes.f_22281_), 1e-6);
    }

    @Test // F5: KR: every second health -1% of max HP x (amplifier + 1), ignoring armor; kills at 0
    void f5_karmaDrain() {
        ServerLevel level = overworld();
        Zombie zombie = zombie(level, 2580, 0, 1, 20f);
        zombie.m_21051_(Attributes.f_22276_).m_22100_(200.0);
        zombie.m_21153_(100f);
        zombie.m_7292_(new MobEffectInstance(ModEffects.KR.get(), 40, 1));
        Host.tick(40);
        assertEquals(100f - 2 * 4f, zombie.m_21223_(), 1e-3);  // 2 seconds of 1% x 2 of 200
        Zombie weak = zombie(level, 2582, 0, 1, 0.1f);
        weak.m_7292_(new MobEffectInstance(ModEffects.KR.get(), 40, 0));
        Host.tick(20);
        assertTrue(weak.m_21224_());
    }

    @Test // F6: PAPYRUS_SHOCK: 10 damage every second
    void f6_papyrusShock() {
        Zombie zombie = zombie(overworld(), 2600, 0, 1, 20f);
        zombie.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        zombie.m_21153_(100f);
        zombie.m_7292_(new MobEffectInstance(ModEffects.PAPYRUS_SHOCK.get(), 40, 0));
        Host.tick(40);
        assertEquals(80f, zombie.m_21223_(), 1e-3);
    }

    @Test // F7: DRUNK (/dexform drunk) keeps a hidden 400-t night vision going
    void f7_drunkKeepsHiddenNightVision() {
        ServerPlayer p = joinAt(2620, 0);
        assertEquals(1, Host.command(Host.console(), "dexform drunk " + name(p)));
        Host.tick();
        MobEffectInstance kept = p.m_21124_(MobEffects.f_19611_);
        assertNotNull(kept);
        assertFalse(kept.m_19572_());  // no particles
        p.m_21195_(MobEffects.f_19611_);
        Host.tick();
        assertEquals(400, p.m_21124_(MobEffects.f_19611_).m_19557_());
    }

    @Test // F8: the 20 marker effects have no logic of their own: a mob holding them is unchanged
    void f8_markerEffectsDoNothing() {
        Zombie zombie = zombie(overworld(), 2640, 0, 1, 15f);
        double maxHealth = zombie.m_21233_(), attack = zombie.m_21133_(Attributes.f_22281_), speed = zombie.m_21133_(Attributes.f_22279_);
        List<MobEffect> markers = List.of(ModEffects.REVIVED_MARKER.get(), ModEffects.EXEC_HEADLESS.get(),
                ModEffects.EXEC_HOLDING.get(), ModEffects.DISARMED.get(), ModEffects.HALVED.get(),
                ModEffects.MEMORY.get(), ModEffects.SUPER_VOID.get(), ModEffects.OXY_LAST_STAND.get(),
                ModEffects.HELL_CRUSH.get(), ModEffects.FENGYUN.get(), ModEffects.UNDYING_HERO.get(),
                ModEffects.DESPERATE_RUN.get(), ModEffects.ZAIN.get(), ModEffects.PURIFIED.get(),
                ModEffects.DESPAIR_COLLAPSE.get(), ModEffects.PERFECT_INVISIBLE.get(), ModEffects.SLAUGHTER_WAVE.get(),
                ModEffects.LOV_RUN.get(), ModEffects.ASGORE_BROKEN.get(),
                ModEffects.GOD.get());  // GOD last: its holder refuses harmful effects
        for (MobEffect m : markers) zombie.m_7292_(new MobEffectInstance(m, 100, 0));
        Host.tick(40);
        for (MobEffect m : markers) assertEquals(60, zombie.m_21124_(m).m_19557_());
        assertEquals(15f, zombie.m_21223_());
        assertEquals(maxHealth, zombie.m_21233_());
        assertEquals(attack, zombie.m_21133_(Attributes.f_22281_));
        assertEquals(speed, zombie.m_21133_(Attributes.f_22279_));
    }

}
