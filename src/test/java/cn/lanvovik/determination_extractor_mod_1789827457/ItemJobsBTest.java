package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MaibaodangEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MonsterSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.GuardianBlasterEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HardstoneItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HeadToHeadItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HeartPendantItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JaronaItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.KarmaReboundItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.KirisakiKnifeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.LendPowerItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.MaidJudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.item.MoreDeerMoreCrazyItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.MysteriousEnduringKingItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.NeedHelpItem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LendPowerManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** Item jobs I44..I86 (Gaster Blaster .. Need Help); area x 6000..6999, z 0..999. */
class ItemJobsBTest {
    private static final String NS = "message.determination_extractor_mod_1789827457.";

    @BeforeAll
    static void load() { Game.start(); }

    /** A fresh player at its own spot (x = 6000 + 20 * slot, z = 500), looking south (+z). */
    private static ServerPlayer player(int slot) {
        ServerPlayer p = Game.join();
        p.m_7678_(6000.5 + 20 * slot, 64, 500.5, 0, 0);
        return p;
    }

    private static ServerPlayer holding(int slot, Item item) {
        ServerPlayer p = player(slot);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        return p;
    }

    private static void wearEye(ServerPlayer p) {
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
    }

    /** Puts the item in the entity's Curios inventory, as the Curios screen does. */
    private static void curio(ServerPlayer p, Item item) {
        CuriosApi.getCuriosInventory(p).resolve().orElseThrow().setEquippedCurio("curio", 0, new ItemStack(item));
    }

    private static <T extends Mob> T spawn(EntityType<T> type, ServerPlayer near, double dx, double dz) {
        T mob = type.m_20615_(near.m_9236_());
        mob.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_() + dz);
        near.m_9236_().m_7967_(mob);
        return mob;
    }

    private static Zombie zombie(ServerPlayer near, double dx, double dz) {
        return spawn(EntityType.f_20501_, near, dx, dz);
    }

    /** How many of the item the player carries (main inventory, armour, offhand). */
    private static int carried(ServerPlayer p, Item item) {
        Inventory inv = p.m_150109_();
        int n = 0;
        for (List<ItemStack> part : List.of(inv.f_35974_, inv.f_35975_, inv.f_35976_))
            for (ItemStack s : part) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }

    /** Whether an item entity of the item lies within 3 blocks of the entity. */
    private static boolean dropped(Entity at, Item item) {
        return at.m_9236_().m_45976_(ItemEntity.class, at.m_20191_().m_82400_(3))
                .stream().anyMatch(e -> e.m_32055_().m_41720_() == item);
    }

    /** Stored LOVE EXP for the given LV, as a saved player would have it. */
    private static void storeLv(ServerPlayer p, int lv) {
        LoveSystem.persisted(p).m_128405_(LoveSystem.EXP_KEY, LoveSystem.expForLevel(lv));
    }

    private static boolean said(ServerPlayer p, String key) {
        return p.messages.stream().anyMatch(m -> m.text().getString().equals(NS + key));
    }

    /** A zombie's melee source, for hits the test deals on its behalf. */
    private static DamageSource byZombie(ServerPlayer p) {
        return p.m_269291_().m_269333_(zombie(p, 2, 2));
    }

    /** The player finishes off the mob with a Determination Extractor hit (a drain). */
    private static void drainKill(ServerPlayer p, Mob mob) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()));
        mob.m_21153_(5);
        Host.attack(p, mob);
        assertFalse(mob.m_6084_());
    }

    @Test // I44: Gaster Blaster -- a beam volley that hurts and KRs what stands in front; stamina per blaster
    void i44_gasterBlasterBeamHurtsAndCostsStamina() {
        ServerPlayer p = holding(0, ModItems.GASTER_BLASTER.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "gaster_needs_eye"));
        wearEye(p);
        Zombie z = zombie(p, 0, 6);
        float hp = z.m_21223_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(StaminaManager.MAX - 15, StaminaManager.getStamina(p), 1e-3);
        Host.tick(41);
        assertTrue(z.m_21223_() < hp);
        assertTrue(z.m_21023_(ModEffects.KR.get()));
        // A sneak burst costs 5 x 15 at once; with less than that nothing is spent.
        StaminaManager.setStamina(p, 70);
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "gaster_no_stamina"));
        assertEquals(70, StaminaManager.getStamina(p), 1e-3);
    }

    @Test // I45: Genocide Will -- use toggles the LOVE lock
    void i45_genocideWillTogglesLoveLock() {
        ServerPlayer p = holding(1, ModItems.GENOCIDE_WILL.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(LoveSystem.isLocked(p));
        assertTrue(said(p, "genocide_will_locked"));
        int exp = LoveSystem.getExp(p);
        LoveSystem.addExp(p, 50);
        assertEquals(exp, LoveSystem.getExp(p));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(LoveSystem.isLocked(p));
        assertTrue(said(p, "genocide_will_unlocked"));
        assertEquals(1, p.m_21205_().m_41613_());
    }

    @Test // I46: Genocide Will -- granted once when a LV 20 player respawns (or gains EXP)
    void i46_genocideWillGrantedAtLv20() {
        ServerPlayer p = player(6);
        storeLv(p, 20);
        ServerPlayer back = Host.respawn(p);
        assertEquals(1, carried(back, ModItems.GENOCIDE_WILL.get()));
        assertTrue(said(back, "genocide_will_obtained"));
        ServerPlayer again = Host.respawn(back);
        assertEquals(0, carried(again, ModItems.GENOCIDE_WILL.get()));
    }

    @Test // I47: GG Fell -- 600 t curse: attack doubled, 1 HP a second, neighbours burn; a second use does not renew
    void i47_ggFellCurse() {
        ServerPlayer p = holding(2, ModItems.GG_FELL.get());
        double attack = p.m_21133_(Attributes.f_22281_);
        Zombie z = zombie(p, 2, 0);
        z.m_21557_(true); // stands still and never strikes back
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(600, p.m_21124_(ModEffects.GG_FELL.get()).m_19557_());
        assertEquals(attack * 2, p.m_21133_(Attributes.f_22281_), 1e-6);
        float hp = p.m_21223_();
        Host.tick(20);
        assertEquals(hp - 1, p.m_21223_(), 1e-4);
        assertTrue(z.m_20094_() > 0);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(580, p.m_21124_(ModEffects.GG_FELL.get()).m_19557_());
        assertEquals(1, p.m_21205_().m_41613_());
    }

    @Test // I48: GG Fell -- a player killed by a mob below 10% HP gets the GG Fell
    void i48_ggFellGrantedOnDeathByWeakKiller() {
        // Take Heart first, so the lethal hit is a real death (no soul state).
        ServerPlayer p = holding(7, ModItems.TAKE_HEART.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        Zombie z = zombie(p, 1, 0);
        z.m_21153_(z.m_21233_() * 0.05f);
        p.m_21153_(1);
        z.m_7327_(p);
        assertTrue(p.m_21224_());
        assertTrue(carried(p, ModItems.GG_FELL.get()) == 1 || dropped(p, ModItems.GG_FELL.get()));
        assertTrue(said(p, "gg_fell_obtained"));
    }

    @Test // I49: God Heart (survival) -- harmful effects cleared, GOD for 8400 t, one heart used
    void i49_godHeartTimedGod() {
        ServerPlayer p = player(3);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOD_HEART.get(), 2));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 0));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 0));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertNull(p.m_21124_(MobEffects.f_19615_));
        assertNotNull(p.m_21124_(MobEffects.f_19596_));
        assertEquals(8400, p.m_21124_(ModEffects.GOD.get()).m_19557_());
        assertEquals(1, p.m_21205_().m_41613_());
        assertTrue(said(p, "god_form"));
        // A pseudo god may not use it at all.
        ServerPlayer pseudo = holding(46, ModItems.GOD_HEART.get());
        SoulQualityManager.persisted(pseudo).m_128379_(PseudoGod.PSEUDO_KEY, true);
        Host.use(pseudo, InteractionHand.MAIN_HAND);
        assertTrue(said(pseudo, "god_heart_forbidden"));
        assertNull(pseudo.m_21124_(ModEffects.GOD.get()));
        assertEquals(1, pseudo.m_21205_().m_41613_());
    }

    @Test // I50: God Heart (creative) -- the first becomes the permanent god; a second player is refused
    void i50_godHeartPermanentGod() {
        Game.restart();
        try {
            ServerPlayer p = holding(4, ModItems.GOD_HEART.get());
            ServerPlayer other = holding(5, ModItems.GOD_HEART.get());
            p.m_143403_(GameType.CREATIVE);
            other.m_143403_(GameType.CREATIVE);
            Host.use(p, InteractionHand.MAIN_HAND);
            assertTrue(PermanentGod.isPermanentGod(p));
            assertTrue(p.m_21124_(ModEffects.GOD.get()).m_267577_());
            assertTrue(said(p, "permanent_god"));
            assertEquals(1, p.m_21205_().m_41613_());
            Host.use(other, InteractionHand.MAIN_HAND);
            assertFalse(PermanentGod.isPermanentGod(other));
            assertTrue(said(other, "god_already_exists"));
        } finally {
            Game.restart();
        }
    }

    @Test // I51: Gravity Control -- flings the mob in sight away and up for 10 stamina; needs the eye and a target
    void i51_gravityControlFlings() {
        ServerPlayer p = holding(8, ModItems.GRAVITY_CONTROL.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "gravity_needs_eye"));
        wearEye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "gravity_no_target"));
        Zombie z = zombie(p, 0, 4);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(5.0, z.m_20184_().f_82481_, 1e-6);
        assertEquals(2.0, z.m_20184_().f_82480_, 1e-6);
        assertEquals(StaminaManager.MAX - 10, StaminaManager.getStamina(p), 1e-3);
    }

    @Test // I52: Guizhou Fish King -- 10x own max HP to all around, then to the wielder; one used; needs the eye
    void i52_guizhouFishKingBurst() {
        ServerPlayer p = player(9);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUIZHOU_FISH_KING.get(), 2));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "guizhou_needs_eye"));
        assertEquals(2, p.m_21205_().m_41613_());
        wearEye(p);
        Zombie z = zombie(p, 3, 0);
        z.m_21153_(p.m_21233_() * 9);
        StaminaManager.setStamina(p, 0); // an eye wearer with stamina would dodge the self-blast
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(z.m_21224_());
        assertEquals(1, p.m_21223_()); // the wielder's lethal hit: refused death or soul state, both at 1 HP
        assertEquals(1, p.m_21205_().m_41613_());
    }

    @Test // I53: Hardstone dash -- needs the eye; a 12-t dash hits each touched mob once for 20 (x LV bonus); 60-t cooldown
    void i53_hardstoneDashHits() {
        ServerPlayer p = holding(18, ModItems.HARDSTONE.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(HardstoneItem.isDashing(p));
        assertTrue(said(p, "requires_judgment_eye"));
        wearEye(p);
        Zombie z = zombie(p, 0, 1);
        z.m_21051_(Attributes.f_22276_).m_22100_(500);
        z.m_21153_(400);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(HardstoneItem.isDashing(p));
        assertTrue(p.m_36335_().m_41519_(ModItems.HARDSTONE.get()));
        Host.tick(12);
        assertFalse(HardstoneItem.isDashing(p));
        assertTrue(z.m_21223_() <= 380 && z.m_21223_() > 340, "one dash hit: " + z.m_21223_());
        Host.use(p, InteractionHand.MAIN_HAND); // still cooling down
        assertFalse(HardstoneItem.isDashing(p));
    }

    @Test // I54: Hardstone execution -- a dash into a mob at <= 20 HP executes it: frozen, then killed
    void i54_hardstoneExecutesWeakMob() {
        ServerPlayer p = holding(19, ModItems.HARDSTONE.get());
        wearEye(p);
        Zombie z = zombie(p, 0, 1);
        z.m_21153_(10);
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.tick();
        assertTrue(z.getPersistentData().m_128471_(HardstoneItem.EXECUTED_KEY));
        assertTrue(z.m_21525_());
        Host.tick(HardstoneItem.EXEC_TOTAL);
        assertFalse(z.m_6084_());
    }

    @Test // I55: Hardstone grant -- a player-killed skeleton with max HP over 100 drops a Hardstone
    void i55_hardstoneDroppedBySturdySkeleton() {
        ServerPlayer p = player(10);
        Skeleton s = spawn(EntityType.f_20524_, p, 1, 0);
        s.m_21051_(Attributes.f_22276_).m_22100_(500);
        s.m_21153_(1);
        Host.attack(p, s);
        assertTrue(s.m_21224_());
        assertTrue(dropped(s, ModItems.HARDSTONE.get()));
    }

    @Test // I56: Head to Head -- right-click a mob with the eye: both moved into the arena at x/z 17000; sneak-use returns them
    void i56_headToHeadArena() {
        try {
            ServerPlayer p = holding(42, ModItems.HEAD_TO_HEAD.get());
            wearEye(p);
            Zombie z = zombie(p, 2, 0);
            double homeX = p.m_20185_(), zombieX = z.m_20185_();
            Host.interact(p, InteractionHand.MAIN_HAND, z);
            assertTrue(HeadToHeadItem.isInside(p));
            assertTrue(said(p, "head_to_head_start"));
            assertEquals(17000, p.m_20185_(), 25);
            assertEquals(17000, z.m_20185_(), 25);
            p.m_20260_(true);
            Host.use(p, InteractionHand.MAIN_HAND);
            assertFalse(HeadToHeadItem.isInside(p));
            assertEquals(homeX, p.m_20185_(), 1e-6);
            assertEquals(zombieX, z.m_20185_(), 1e-6);
        } finally {
            Game.restart(); // the arena set the overworld to sunset
        }
    }

    @Test // I57: Head to Head grant -- a Wither killed bare-handed drops Head to Head
    @SuppressWarnings({"unchecked", "rawtypes"})
    void i57_headToHeadDroppedByWither() {
        ServerPlayer p = player(11);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); // the guide book given at login
        WitherBoss w = new WitherBoss((EntityType) EntityType.f_20501_, p.m_9236_());
        w.m_6034_(p.m_20185_() + 1, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(w);
        w.m_21153_(1);
        Host.attack(p, w);
        assertTrue(w.m_21224_());
        assertTrue(dropped(w, ModItems.HEAD_TO_HEAD.get()));
    }

    @Test // I58: Heart Pendant -- +99 armour while worn in Curios; at LV 20 hits below the armour are cancelled
    void i58_heartPendantArmourAndImmunity() {
        ServerPlayer p = player(12);
        curio(p, ModItems.HEART_PENDANT.get());
        Host.tick();
        assertEquals(99, p.m_21051_(Attributes.f_22284_).m_22111_(HeartPendantItem.ARMOR_UUID).m_22218_(), 1e-6);
        Zombie z = zombie(p, 1, 0);
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(z), 1);
        assertTrue(p.m_21223_() < hp);
        storeLv(p, 20);
        p.f_19802_ = 0;
        hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(z), 50);
        assertEquals(hp, p.m_21223_());
    }

    @Test // I59: LV 20 reward -- True Blade and Heart Pendant given once (checked every 20 t)
    void i59_lv20RewardGivenOnce() {
        ServerPlayer p = player(13);
        storeLv(p, 20);
        Host.tick(20);
        assertEquals(1, carried(p, ModItems.TRUE_BLADE.get()));
        assertEquals(1, carried(p, ModItems.HEART_PENDANT.get()));
        assertTrue(said(p, "lv20_reward"));
        Host.tick(40);
        assertEquals(1, carried(p, ModItems.TRUE_BLADE.get()));
    }

    @Test // I60: Imperial Trident -- a netherite-tier weapon hitting for 76 + 4 + 1 at attack speed 1.1; Asgore keeps it
          // in his main hand
    void i60_imperialTridentWeapon() {
        ServerPlayer p = holding(45, ModItems.IMPERIAL_TRIDENT.get());
        double bare = p.m_21133_(Attributes.f_22281_);
        Host.tick();
        assertTrue(p.m_21133_(Attributes.f_22281_) >= bare + 80, "attack " + p.m_21133_(Attributes.f_22281_));
        assertEquals(1.1, p.m_21133_(Attributes.f_22283_), 1e-6);
        Zombie z = zombie(p, 1, 0);
        z.m_21051_(Attributes.f_22276_).m_22100_(100000);
        z.m_21153_(100000);
        Host.attack(p, z);
        assertTrue(100000 - z.m_21223_() >= 81, "dealt " + (100000 - z.m_21223_()));
        AsgoreEntity asgore = spawn(ModEntities.ASGORE.get(), p, 0, 8);
        Host.tick();
        assertEquals(ModItems.IMPERIAL_TRIDENT.get(), asgore.m_21205_().m_41720_());
        asgore.m_146870_();
    }

    @Test // I61: Jarona -- a dash kick: the first mob touched is kicked and hurt, the 200-t cooldown refunded
    void i61_jaronaDashKick() {
        ServerPlayer p = holding(38, ModItems.JARONA.get());
        Zombie z = zombie(p, 0, 0.5);
        float hp = z.m_21223_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(JaronaItem.isDashing(p));
        assertTrue(p.m_36335_().m_41519_(ModItems.JARONA.get()));
        Host.tick();
        assertFalse(JaronaItem.isDashing(p));
        assertTrue(z.m_21223_() < hp);
        assertFalse(p.m_36335_().m_41519_(ModItems.JARONA.get()));
    }

    @Test // I62: Judgment Eye worn -- max HP x0.2, armour 1, kit given; a LV 5 survival wearer loses eye and kit
    void i62_judgmentEyeLocksAndKit() {
        ServerPlayer p = player(14);
        double maxHp = p.m_21233_();
        wearEye(p);
        Host.tick();
        assertEquals(maxHp * 0.2, p.m_21233_(), 1e-4);
        assertEquals(p.m_21233_(), p.m_21223_(), 1e-4);  // full health capped to the new maximum
        assertEquals(1.0, p.m_21133_(Attributes.f_22284_), 1e-6);
        assertEquals(1, carried(p, ModItems.BONE.get()));
        assertEquals(1, carried(p, ModItems.GRAVITY_CONTROL.get()));
        assertEquals(1, carried(p, ModItems.GASTER_BLASTER.get()));
        storeLv(p, 5);
        Host.tick();
        assertEquals(0, carried(p, ModItems.JUDGMENT_EYE.get()));
        assertEquals(0, carried(p, ModItems.GASTER_BLASTER.get()));
    }

    @Test // I63: Judgment Eye strike -- a melee hit while wearing it adds true damage and KR
    void i63_judgmentEyeStrikeAddsKr() {
        ServerPlayer p = player(15);
        wearEye(p);
        Zombie z = zombie(p, 1, 0);
        Host.attack(p, z);
        assertTrue(z.m_21023_(ModEffects.KR.get()));
    }

    @Test // I64: Judgment Eye use -- toggles the wearer's eye particles off and on
    void i64_judgmentEyeParticleToggle() {
        ServerPlayer p = holding(16, ModItems.JUDGMENT_EYE.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(p.getPersistentData().m_128471_("dex_eye_particles_off"));
        assertTrue(said(p, "eye_particles_off"));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(p.getPersistentData().m_128471_("dex_eye_particles_off"));
        assertTrue(said(p, "eye_particles_on"));
    }

    @Test // I65: Judgment Eye grant -- a player-killed entity with max HP <= 1 drops it; a slime does not
    void i65_judgmentEyeDroppedByFrailMob() {
        ServerPlayer p = player(17);
        Zombie z = zombie(p, 1, 0);
        z.m_21051_(Attributes.f_22276_).m_22100_(0.01);
        z.m_21153_(z.m_21233_());
        Host.attack(p, z);
        assertTrue(z.m_21224_());
        assertTrue(dropped(z, ModItems.JUDGMENT_EYE.get()));
    }

    @Test // I66: Karma Rebound -- 0.1 karma per HP lost; use turns karma <= 100 into absorption x5; 10-t cooldown
    void i66_karmaReboundChargeAndSpend() {
        ServerPlayer p = holding(24, ModItems.KARMA_REBOUND.get());
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269264_(), 10);
        double karma = 0.1 * (hp - p.m_21223_()); // what got through (a soul quality may resist)
        assertTrue(karma > 0);
        assertEquals(karma, KarmaReboundItem.getKarma(p.m_21205_()), 1e-5);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(karma * 5, p.m_6103_(), 1e-4);
        assertEquals(0.0, KarmaReboundItem.getKarma(p.m_21205_()), 1e-6);
        assertTrue(p.m_36335_().m_41519_(ModItems.KARMA_REBOUND.get()));
        // Over 100 karma gives creative; a second use inside the window still ends in survival.
        Host.tick(KarmaReboundItem.USE_COOLDOWN_TICKS);
        KarmaReboundItem.setKarma(p.m_21205_(), 150);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(GameType.CREATIVE, p.f_8941_.m_9290_());
        Host.tick();  // the creative player's stack turns infinite
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.tick(KarmaReboundItem.CREATIVE_TICKS + 1);
        assertEquals(GameType.SURVIVAL, p.f_8941_.m_9290_());
    }

    @Test // I67: Karma Rebound curio rescue -- a lethal hit leaves 1 HP and turns the karma into absorption
    void i67_karmaReboundCurioRescue() {
        ServerPlayer p = player(25);
        storeLv(p, 2); // above LV 1: no refuse-death roll before the rescue
        curio(p, ModItems.KARMA_REBOUND.get());
        DamageSource hit = p.m_269291_().m_269264_(); // generic: not rescaled by an attacker's level
        float hp = p.m_21223_();
        p.m_6469_(hit, 10);
        double karma = 0.1 * (hp - p.m_21223_());
        p.f_19802_ = 0;
        p.m_6469_(hit, 1000);
        assertEquals(1.0F, p.m_21223_());
        assertEquals(karma * 5, p.m_6103_(), 1e-4);
        assertTrue(said(p, "karma_auto_rescue"));
    }

    @Test // I68: Karma Rebound grant -- a drained boss drops it with its Monster Soul
    void i68_karmaReboundDroppedByDrainedBoss() {
        ServerPlayer p = player(32);
        Mob dragon = new Mob(EntityType.f_20565_, p.m_9236_()) {}; // the stand-in's dragon type has no class of its own
        dragon.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(dragon);
        drainKill(p, dragon);
        assertTrue(dropped(dragon, ModItems.KARMA_REBOUND.get()));
        assertEquals(1, p.m_9236_().m_45976_(MonsterSoulEntity.class, dragon.m_20191_().m_82400_(3)).size());
    }

    @Test // I69: Kirisaki Knife -- use on a block: 40-t leap, then a Dark World; using it again ends it
    void i69_kirisakiKnifeDarkWorld() {
        ServerPlayer p = holding(39, ModItems.KIRISAKI_KNIFE.get());
        BlockPos below = p.m_20183_().m_7495_();
        Host.useOn(p, InteractionHand.MAIN_HAND, below, Direction.UP);
        assertTrue(p.m_36335_().m_41519_(ModItems.KIRISAKI_KNIFE.get()));
        Host.tick(KirisakiKnifeItem.ANIM_TICKS + 1);
        assertTrue(DarkWorldManager.ownsActive(p));
        Host.use(p, InteractionHand.MAIN_HAND); // the 660-t cooldown outlasts the world: no use for a survival player
        assertTrue(DarkWorldManager.ownsActive(p));
        p.m_143403_(GameType.CREATIVE); // creative players have no mod cooldowns
        Host.tick();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(DarkWorldManager.ownsActive(p));
        assertTrue(said(p, "dark_world_ended"));
    }

    @Test // I70: Lend Me Your Power -- invite, accept, second use fuses the accepted player in; alone: no targets
    void i70_lendPowerFusion() {
        ServerPlayer p = holding(40, ModItems.LEND_ME_YOUR_POWER.get());
        ServerPlayer mate = player(40);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(Host.command(Host.source(mate), "/dexmerge accept") > 0);
        float max = p.m_21233_(), mateMax = mate.m_21233_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(LendPowerManager.isFused(p));
        Host.tick(LendPowerManager.ANIM_TICKS + 5);
        assertTrue(p.m_21233_() >= max + mateMax, p.m_21233_() + " < " + max + " + " + mateMax);
        Host.use(p, InteractionHand.MAIN_HAND); // ends the fusion
        assertFalse(LendPowerManager.isFused(p));
        ServerPlayer alone = holding(41, ModItems.LEND_ME_YOUR_POWER.get());
        Host.use(alone, InteractionHand.MAIN_HAND);
        Host.use(alone, InteractionHand.MAIN_HAND);
        assertTrue(said(alone, "lend_no_targets"));
    }

    @Test // I71: Lend Me Your Power grant -- the 20th Tablet revive by a player gives it and resets the count
    void i71_lendPowerGrantedOnTwentiethRevive() {
        ServerPlayer p = player(44);
        Zombie z = zombie(p, 1, 0);
        drainKill(p, z);
        p.getPersistentData().m_128405_(LendPowerItem.REVIVES_KEY, 19); // 19 revives done before
        p.m_143403_(GameType.CREATIVE); // a free caster: the revive costs nothing and no cooldown holds
        Host.tick();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "revive_monster"));
        assertEquals(1, carried(p, ModItems.LEND_ME_YOUR_POWER.get()));
        assertTrue(said(p, "lend_power_obtained"));
        assertFalse(p.getPersistentData().m_128441_(LendPowerItem.REVIVES_KEY));
    }

    @Test // I72: Lovania -- worn in Curios with an empty hand: +100 attack and 3 extra punches per unarmed hit
    void i72_lovaniaUnarmedPower() {
        ServerPlayer p = player(26);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        double attack = p.m_21133_(Attributes.f_22281_);
        curio(p, ModItems.LOVANIA.get());
        Host.tick();
        double armed = p.m_21133_(Attributes.f_22281_);
        assertTrue(armed >= attack + 100, "attack " + armed); // +100, then the LV multipliers
        Zombie z = zombie(p, 1, 0);
        z.m_21051_(Attributes.f_22276_).m_22100_(100000);
        z.m_21153_(100000);
        Host.attack(p, z);
        assertTrue(100000 - z.m_21223_() >= 3 * armed, "lost " + (100000 - z.m_21223_()));
    }

    @Test // I73: Lovania life save -- a lethal hit does nothing, LOV_RUN 600 t; 1200-t cooldown after
    void i73_lovaniaSavesLifeOnce() {
        ServerPlayer p = player(27);
        storeLv(p, 2);
        curio(p, ModItems.LOVANIA.get());
        DamageSource hit = byZombie(p);
        float hp = p.m_21223_();
        p.m_6469_(hit, 1000);
        assertEquals(hp, p.m_21223_());
        assertEquals(600, p.m_21124_(ModEffects.LOV_RUN.get()).m_19557_());
        assertTrue(said(p, "lovania_saved"));
        p.f_19802_ = 0;
        p.m_21195_(ModEffects.LOV_RUN.get());
        p.m_6469_(hit, 1000);
        assertNull(p.m_21124_(ModEffects.LOV_RUN.get()));
    }

    @Test // I74: M87 -- a black hole 6 ahead hurts what is near it; 100-t cooldown
    void i74_m87BlackHole() {
        ServerPlayer p = holding(20, ModItems.M87.get());
        Zombie z = zombie(p, 0, 8);
        float hp = z.m_21223_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "m87_summoned"));
        assertTrue(p.m_36335_().m_41519_(ModItems.M87.get()));
        Host.tick();
        assertTrue(z.m_21223_() < hp);
    }

    @Test // I75: Maid Judgment Eye -- must be worn; use toggles maid mode, which then fires at the nearest monster
    void i75_maidEyeTurret() {
        ServerPlayer p = holding(43, ModItems.MAID_JUDGMENT_EYE.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "maid_eye_needs_wear"));
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.MAID_JUDGMENT_EYE.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(MaidJudgmentEyeItem.isMode(p));
        Zombie z = zombie(p, 0, 6);
        z.m_21557_(true);
        float hp = z.m_21223_();
        Host.tick(60);
        assertTrue(z.m_21223_() < hp);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(MaidJudgmentEyeItem.isMode(p));
        assertTrue(said(p, "maid_judgment_off"));
    }

    @Test // I76: McD Order -- summons the owner's Maibaodang 1.5 ahead; 600-t cooldown
    void i76_mcdOrderSummons() {
        ServerPlayer p = holding(21, ModItems.MCD_ORDER.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        List<MaibaodangEntity> found = p.m_9236_().m_45976_(MaibaodangEntity.class, p.m_20191_().m_82400_(3));
        assertEquals(1, found.size());
        assertEquals(p.m_20148_(), found.get(0).getPersistentData().m_128342_("dex_mcd_owner"));
        assertTrue(said(p, "mcd_summoned"));
        assertTrue(p.m_36335_().m_41519_(ModItems.MCD_ORDER.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, p.m_9236_().m_45976_(MaibaodangEntity.class, p.m_20191_().m_82400_(3)).size());
    }

    @Test // I77: McD rage -- the owner's Maibaodang killed by another player enrages the owner
    void i77_mcdRageWhenMaibaodangKilled() {
        ServerPlayer p = holding(22, ModItems.MCD_ORDER.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        MaibaodangEntity dang = p.m_9236_().m_45976_(MaibaodangEntity.class, p.m_20191_().m_82400_(3)).get(0);
        ServerPlayer other = player(22);
        dang.m_21153_(1);
        Host.attack(other, dang);
        assertFalse(dang.m_6084_());
        assertEquals(1500, p.m_21124_(ModEffects.MCD_RAGE.get()).m_19557_());
        Host.tick(700); // past the order's own 600-t cooldown: the rage's 1800 t still holds
        assertTrue(p.m_36335_().m_41519_(ModItems.MCD_ORDER.get()));
    }

    @Test // I78: McD Order grant -- a lethal hit by a monster while eating gives it, once per life
    void i78_mcdOrderGrantedWhenKilledEating() {
        ServerPlayer p = player(34);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QINGDAO_BEER.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(p.m_6117_());
        Zombie z = zombie(p, 1, 0);
        p.m_21153_(1);
        z.m_7327_(p);
        assertEquals(1, carried(p, ModItems.MCD_ORDER.get()));
        assertTrue(said(p, "mcd_obtained_eaten_death"));
    }

    @Test // I79: Mercy Heart -- +20 mercy to every living around; 200-t cooldown
    void i79_mercyHeartPulse() {
        ServerPlayer p = holding(23, ModItems.MERCY_HEART.get());
        Zombie near = zombie(p, 3, 0), far = zombie(p, 9, 0);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(20, MercyManager.getMercy(near));
        assertEquals(0, MercyManager.getMercy(far));
        assertTrue(said(p, "mercy_heart_used"));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(20, MercyManager.getMercy(near));
    }

    @Test // I80: Mercy Heart grant -- right-clicking Frisk with a SAVE uses one and gives the Mercy Heart
    void i80_mercyHeartFromSparingFrisk() {
        ServerPlayer p = player(35);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SAVE.get(), 2));
        FriskEntity frisk = spawn(ModEntities.FRISK.get(), p, 2, 0);
        Host.interact(p, InteractionHand.MAIN_HAND, frisk);
        assertEquals(1, p.m_21205_().m_41613_());
        assertEquals(1, carried(p, ModItems.MERCY_HEART.get()));
        assertTrue(said(p, "mercy_heart_obtained"));
    }

    @Test // I81: Monster Soul -- a drained mob leaves a soul entity; bare hands collect it with its monster_type
    void i81_monsterSoulCollected() {
        ServerPlayer p = player(33);
        Zombie z = zombie(p, 1, 0);
        drainKill(p, z);
        MonsterSoulEntity soul = p.m_9236_().m_45976_(MonsterSoulEntity.class, z.m_20191_().m_82400_(3)).get(0);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Host.interact(p, InteractionHand.MAIN_HAND, soul);
        assertTrue(soul.m_213877_());
        ItemStack got = p.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == ModItems.MONSTER_SOUL.get()).findFirst().orElseThrow();
        assertEquals("minecraft:zombie", got.m_41783_().m_128461_("monster_type"));
        assertTrue(said(p, "soul_collected"));
    }

    @Test // I82: More Deer More Crazy -- binds ins then dust (not the same twice, one pair only); they target each other; sneak-use clears
    void i82_deerBindsPair() {
        ServerPlayer p = holding(36, ModItems.MORE_DEER_MORE_CRAZY.get());
        Zombie a = zombie(p, 2, 0), b = zombie(p, -2, 0), c = zombie(p, 0, 3);
        try {
            Host.interact(p, InteractionHand.MAIN_HAND, a);
            Host.interact(p, InteractionHand.MAIN_HAND, a);
            assertTrue(said(p, "deer_same"));
            Host.interact(p, InteractionHand.MAIN_HAND, b);
            Host.interact(p, InteractionHand.MAIN_HAND, c);
            assertTrue(said(p, "deer_pair_exists"));
            assertEquals("ins", a.getPersistentData().m_128461_(MoreDeerMoreCrazyItem.ROLE_KEY));
            assertEquals("dust", b.getPersistentData().m_128461_(MoreDeerMoreCrazyItem.ROLE_KEY));
            assertEquals("", c.getPersistentData().m_128461_(MoreDeerMoreCrazyItem.ROLE_KEY));
            Host.tick();
            assertEquals(b, a.m_5448_());
            assertEquals(a, b.m_5448_());
        } finally {
            p.m_20260_(true);
            Host.use(p, InteractionHand.MAIN_HAND);
        }
        assertTrue(said(p, "deer_pair_cleared"));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "deer_pair_none"));
    }

    @Test // I83: More Deer More Crazy reward -- the surviving partner gains the dead one's max HP
    void i83_deerSurvivorGainsMaxHp() {
        ServerPlayer p = holding(37, ModItems.MORE_DEER_MORE_CRAZY.get());
        Zombie a = zombie(p, 2, 0), b = zombie(p, -2, 0);
        try {
            Host.interact(p, InteractionHand.MAIN_HAND, a);
            Host.interact(p, InteractionHand.MAIN_HAND, b);
            float aMax = a.m_21233_(), bMax = b.m_21233_();
            a.m_6074_();
            assertTrue(b.m_21233_() >= aMax + bMax, b.m_21233_() + " < " + aMax + " + " + bMax); // added, then scaled by b's level
        } finally {
            p.m_20260_(true);
            Host.use(p, InteractionHand.MAIN_HAND);
        }
    }

    @Test // I84: Mysterious Enduring King -- with the eye, a lethal hit leaves 1 HP and 2 Guardian Blasters that shield
    void i84_enduringKingBlocksFatal() {
        ServerPlayer p = player(28);
        curio(p, ModItems.MYSTERIOUS_ENDURING_KING.get());
        wearEye(p);
        StaminaManager.setStamina(p, 0); // no dodge
        DamageSource hit = byZombie(p);
        p.m_6469_(hit, 1000);
        assertEquals(1.0F, p.m_21223_());
        assertEquals(2, p.m_9236_().m_45976_(GuardianBlasterEntity.class, p.m_20191_().m_82400_(8)).size());
        assertEquals(5, MysteriousEnduringKingItem.remaining(p));
        p.f_19802_ = 0;
        p.m_6469_(hit, 1000);
        assertEquals(1.0F, p.m_21223_());
        assertEquals(5, MysteriousEnduringKingItem.remaining(p));
        // Without the eye it blocks nothing.
        ServerPlayer bare = player(47);
        curio(bare, ModItems.MYSTERIOUS_ENDURING_KING.get());
        bare.m_6469_(byZombie(bare), 1000);
        assertEquals(6, MysteriousEnduringKingItem.remaining(bare));
        assertEquals(0, bare.m_9236_().m_45976_(GuardianBlasterEntity.class, bare.m_20191_().m_82400_(8)).size());
    }

    @Test // I85: Mysterious Enduring King grant -- six survived hits over 20 give it once
    void i85_enduringKingGrantedAfterSixHits() {
        ServerPlayer p = player(29);
        p.m_21051_(Attributes.f_22276_).m_22100_(1000);
        p.m_21153_(1000);
        DamageSource hit = p.m_269291_().m_269264_(); // generic: not rescaled by an attacker's level
        for (int i = 0; i < 6; i++) {
            p.f_19802_ = 0;
            p.m_6469_(hit, 30); // over 20 even after a soul quality's Resistance
        }
        assertEquals(1, carried(p, ModItems.MYSTERIOUS_ENDURING_KING.get()));
        assertTrue(said(p, "enduring_king_granted"));
        p.f_19802_ = 0;
        p.m_6469_(hit, 30); // over 20 even after a soul quality's Resistance
        assertEquals(1, carried(p, ModItems.MYSTERIOUS_ENDURING_KING.get()));
    }

    @Test // I86: Need Help -- a guarding group mate takes the hit meant for the victim; needs the eye
    void i86_needHelpGuardTakesHit() {
        ServerPlayer guard = holding(30, ModItems.TRIPLE_TRIAL.get());
        ServerPlayer mate = player(31);
        Host.use(guard, InteractionHand.MAIN_HAND);
        Host.interact(guard, InteractionHand.MAIN_HAND, mate);
        assertTrue(TrialManager.isSameGroup(guard, mate));
        guard.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NEED_HELP.get()));
        Host.use(guard, InteractionHand.MAIN_HAND);
        assertTrue(said(guard, "need_help_needs_eye"));
        wearEye(guard);
        Host.use(guard, InteractionHand.MAIN_HAND);
        assertTrue(NeedHelpItem.isGuarding(guard));
        StaminaManager.setStamina(guard, 0); // no dodge
        Zombie zombie = zombie(mate, 2, 2);
        zombie.m_21051_(Attributes.f_22276_).m_22100_(100);
        zombie.m_21153_(100);
        float mateHp = mate.m_21223_(), guardHp = guard.m_21223_();
        mate.m_6469_(mate.m_269291_().m_269333_(zombie), 2);
        assertEquals(mateHp, mate.m_21223_());
        assertTrue(guard.m_21223_() < guardHp);
        assertTrue(guard.m_20182_().m_82557_(mate.m_20182_()) < 1.0);
        float countered = 100 - zombie.m_21223_();
        zombie.f_19802_ = 0;
        zombie.m_6469_(guard.m_269291_().m_269075_(guard), (float) guard.m_21133_(Attributes.f_22281_)); // one hit
        assertEquals(countered, 2 * (100 - countered - zombie.m_21223_()), 0.01f); // countered twice
    }
}
