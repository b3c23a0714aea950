package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.item.SuperVoidItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.OverItem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import java.util.List;
import java.util.Set;
import net.minecraft.world.item.Items;
import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SpUlbDecoyEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PerfectInvisManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TainManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TvDomainManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager;
import cn.lanvovik.determination_extractor_mod_1789827457.item.UjkttPatientItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TimeParadoxItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ToeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentHammerItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TragedyRepeatsItem;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.BoneProjectile;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TimeParadoxCloneEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.standin.Host;
import top.theillusivec4.curios.api.CuriosApi;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Item jobs I87-I129 (except I98), driven through the stand-in host. Area: x 7000..7999. */
class ItemJobsCTest {
    private static final String NS = "message.determination_extractor_mod_1789827457.";

    /** Mobs left behind would wander to the next test's player: clear the area (x 7000..7999, z 0..999). */
    @AfterEach
    void clearArea() {
        var level = Host.server().m_129783_();
        for (Entity e : level.m_6443_(Entity.class, new net.minecraft.world.phys.AABB(7000, -1000, 0, 8000, 1000, 1000),
                e -> !(e instanceof net.minecraft.world.entity.player.Player))) e.m_146870_();
    }

    // ---- helpers ----

    /** A fresh player standing at x = 7000 + 20 * slot. */
    private static ServerPlayer player(int slot) {
        ServerPlayer p = Game.join();
        p.m_6034_(7000 + 20 * slot, 64, 10);
        return p;
    }

    private static void hold(ServerPlayer p, Item item) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private static void eye(ServerPlayer p) {
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
    }

    /** Wears the item in a Curios slot, as the stand-in's Curios keeps it. */
    private static void curio(LivingEntity e, Item item) {
        var h = CuriosApi.getCuriosInventory(e).resolve().orElseThrow();
        int slot = h.getStacksHandler("charm").map(s -> s.getSlots()).orElse(0);
        h.setEquippedCurio("charm", slot, new ItemStack(item));
    }

    private static Zombie zombie(ServerPlayer near, double dx) {
        Zombie z = EntityType.f_20501_.m_20615_(near.m_9236_());
        z.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_());
        near.m_9236_().m_7967_(z);
        return z;
    }

    private static boolean told(ServerPlayer p, String key) {
        return p.messages.stream().anyMatch(m -> m.text().getString().equals(NS + key));
    }

    private static void assertTold(ServerPlayer p, String key) {
        assertTrue(told(p, key), () -> key + " not in " + p.messages.stream().map(m -> m.text().getString()).toList());
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }

    private static void level(ServerPlayer p, int lv) {
        Host.command(Host.console(), "dexlevel set " + p.m_36316_().getName() + " " + lv);
        assertEquals(lv, LoveSystem.getLevel(p));
    }

    /** Item entities of this item lying within 3 blocks of the entity. */
    private static int dropped(Entity at, Item item) {
        return at.m_9236_().m_45976_(ItemEntity.class, at.m_20191_().m_82400_(3)).stream()
                .filter(e -> e.m_32055_().m_41720_() == item).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    /** The player finishes a mob off with a melee hit. */
    private static void kill(ServerPlayer p, LivingEntity mob) {
        p.m_21051_(Attributes.f_22281_).m_22100_(30.0);  // armoured bosses too, whatever the soul passive
        for (int i = 0; i < 3 && mob.m_6084_(); i++) {  // some mobs soften a hit
            Host.tick(20);  // attack strength recharged
            mob.m_21153_(1f);  // only now, so nothing else (a Dark World debuff) takes the kill meanwhile
            mob.f_19802_ = 0;
            Host.attack(p, mob);
        }
        assertFalse(mob.m_6084_(), () -> EntityType.m_20613_(mob.m_6095_()) + " hp " + mob.m_21223_() + ", told " + p.messages.stream().map(m -> m.text().getString()).toList());
    }

    // ---- tests ----

    @Test  // I87: No More Laziness worn in Curios doubles the stamina pool
    void i87_noMoreLazinessDoublesStamina() {
        ServerPlayer p = player(0);
        curio(p, ModItems.NO_MORE_LAZINESS.get());
        hold(p, ModItems.OXYGEN_CYLINDER_WHOLESALER.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(200f, StaminaManager.getStamina(p));
        ServerPlayer q = player(0);
        hold(q, ModItems.OXYGEN_CYLINDER_WHOLESALER.get());
        StaminaManager.setStamina(q, 10);
        Host.use(q, InteractionHand.MAIN_HAND);
        assertEquals(100f, StaminaManager.getStamina(q));
    }

    @Test  // I88: Over strips effects (keeps GOD) and erases a target below the caster's max HP
    void i88_overStripsAndErases() {
        ServerPlayer p = player(1);
        eye(p);
        hold(p, ModItems.OVER.get());
        Zombie strong = zombie(p, 1), weak = zombie(p, -1);
        strong.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
        weak.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
        weak.m_21153_(5f);
        Host.interact(p, InteractionHand.MAIN_HAND, strong);
        assertFalse(strong.m_21023_(MobEffects.f_19596_));
        assertTrue(strong.m_6084_());
        assertTold(p, "over_stripped");
        Host.interact(p, InteractionHand.MAIN_HAND, weak);
        assertFalse(weak.m_6084_());
        assertTrue(weak.getPersistentData().m_128471_(OverItem.ERASED_KEY));
        assertTold(p, "over_erased");
    }

    @Test  // I88 refuses: without the Judgment Eye nothing is stripped
    void i88_overRequiresTheEye() {
        ServerPlayer p = player(2);
        hold(p, ModItems.OVER.get());
        Zombie z = zombie(p, 1);
        z.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
        Host.interact(p, InteractionHand.MAIN_HAND, z);
        assertTrue(z.m_21023_(MobEffects.f_19596_));
        assertTold(p, "requires_judgment_eye");
    }

    @Test  // I89: earning ns:over grants the Over item
    void i89_overGrantedByAdvancement() {
        ServerPlayer p = player(3);
        Host.earn(p, new ResourceLocation("determination_extractor_mod_1789827457", "over"));
        assertEquals(1, count(p, ModItems.OVER.get()));
        assertTold(p, "over_granted");
    }

    @Test  // I90: Overlord Clause silences a mob (NoAI) and mutes a player's attacks; one consumed each
    void i90_overlordClauseSilences() {
        ServerPlayer p = player(4), victim = player(4);
        eye(p);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OVERLORD_CLAUSE.get(), 3));
        Zombie z = zombie(p, 1);
        Host.interact(p, InteractionHand.MAIN_HAND, z);
        assertTrue(z.m_21525_());
        assertEquals(2, p.m_21205_().m_41613_());
        Host.interact(p, InteractionHand.MAIN_HAND, victim);
        assertEquals(1, p.m_21205_().m_41613_());
        Zombie other = zombie(victim, 2);
        float hp = other.m_21223_();
        Host.attack(victim, other);
        assertEquals(hp, other.m_21223_());
    }

    @Test  // I92: Oxygen Cylinder refills stamina, then refuses during its 2400-t cooldown
    void i92_oxygenRefillAndCooldown() {
        ServerPlayer p = player(5);
        hold(p, ModItems.OXYGEN_CYLINDER_WHOLESALER.get());
        StaminaManager.setStamina(p, 5);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(100f, StaminaManager.getStamina(p));
        assertTold(p, "oxygen_refill");
        assertTrue(p.m_36335_().m_41519_(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        StaminaManager.setStamina(p, 5);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(5f, StaminaManager.getStamina(p));
    }

    @Test  // I93: a lethal hit while carrying the cylinder starts the last stand at 1 HP
    void i93_oxygenLastStand() {
        ServerPlayer p = player(6);
        p.m_150109_().m_36054_(new ItemStack(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        Zombie z = zombie(p, 1);
        p.m_6469_(p.m_269291_().m_269333_(z), 1000f);
        assertEquals(1f, p.m_21223_());
        assertTrue(p.m_6084_());
        assertTrue(p.m_21023_(ModEffects.OXY_LAST_STAND.get()));
        assertTrue(p.m_20147_());
        Host.tick(20);
        assertEquals(99f, StaminaManager.getStamina(p), 1e-3);
    }

    @Test  // I94: consuming souls: Determination +1 token, Kindness full heal, Justice Resistance II 30 s
    void i94_playerSoulsApplyTheirQuality() {
        ServerPlayer p = player(7);
        int tokens = SoulQualityManager.getReviveTokens(p);
        hold(p, ModItems.SOUL_ITEMS.get(SoulQuality.DETERMINATION).get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(tokens + 1, SoulQualityManager.getReviveTokens(p));
        assertTrue(p.m_21205_().m_41619_());
        p.m_21153_(3f);
        hold(p, ModItems.SOUL_ITEMS.get(SoulQuality.KINDNESS).get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(p.m_21233_(), p.m_21223_());
        hold(p, ModItems.SOUL_ITEMS.get(SoulQuality.JUSTICE).get());
        Host.use(p, InteractionHand.MAIN_HAND);
        MobEffectInstance res = p.m_21124_(MobEffects.f_19606_);
        assertNotNull(res);
        assertEquals(1, res.m_19564_());
    }

    @Test  // I91: a player marked by a True Blade wave drops an Overlord Clause on death
    void i91_trueBladeMarkDropsOverlordClause() {
        ServerPlayer a = player(8), b = player(8);
        level(b, 2);
        b.m_6034_(a.m_20185_(), a.m_20186_(), a.m_20189_() + 2);
        hold(a, ModItems.TRUE_BLADE.get());
        Host.attack(a, b);
        assertFalse(b.m_6084_());
        assertEquals(1, dropped(b, ModItems.OVERLORD_CLAUSE.get()));
    }

    @Test  // I95: a Determination soul on a flower summons Frisk, on the summoning block Chara 4 east
    void i95_determinationSoulSummons() {
        ServerPlayer p = player(9);
        Block flower = new Block(BlockBehaviour.Properties.m_284310_());
        Set<Block> old = Block.TAGS.put(BlockTags.f_13041_, Set.of(flower));
        try {
            BlockPos f = new BlockPos(7180, 64, 12), c = new BlockPos(7180, 64, 16);
            p.m_9236_().m_46597_(f, flower.m_49966_());
            p.m_9236_().m_46597_(c, Blocks.f_50135_.m_49966_());
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SOUL_ITEMS.get(SoulQuality.DETERMINATION).get(), 2));
            Host.useOn(p, InteractionHand.MAIN_HAND, f, Direction.UP);
            assertEquals(1, p.m_21205_().m_41613_());
            assertTold(p, "frisk_summoned");
            assertEquals(1, p.m_9236_().m_45976_(FriskEntity.class, new net.minecraft.world.phys.AABB(f).m_82400_(2)).size());
            Host.useOn(p, InteractionHand.MAIN_HAND, c, Direction.UP);
            assertTrue(p.m_21205_().m_41619_());
            var charas = p.m_9236_().m_45976_(CharaBossEntity.class, new net.minecraft.world.phys.AABB(c).m_82400_(6));
            assertEquals(1, charas.size());
            assertEquals(c.m_123341_() + 4.5, charas.get(0).m_20185_(), 1e-6);
        } finally {
            if (old == null) Block.TAGS.remove(BlockTags.f_13041_); else Block.TAGS.put(BlockTags.f_13041_, old);
        }
    }

    @Test  // I96: Portable Savepoint places a savepoint block and heals; sneak-use removes it, then finds none
    void i96_portableSavepointPlaceAndRemove() {
        ServerPlayer p = player(10);
        hold(p, ModItems.PORTABLE_SAVEPOINT.get());
        p.m_21153_(5f);
        Host.use(p, InteractionHand.MAIN_HAND);
        BlockPos at = p.m_20183_();
        assertTrue(p.m_9236_().m_8055_(at).m_60713_(ModBlocks.SAVEPOINT.get()));
        assertEquals(p.m_21233_(), p.m_21223_());
        assertTrue(p.m_36335_().m_41519_(ModItems.PORTABLE_SAVEPOINT.get()));
        Host.tick(600);
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "portable_savepoint_removed");
        assertFalse(p.m_9236_().m_8055_(at).m_60713_(ModBlocks.SAVEPOINT.get()));
        Host.tick(600);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "portable_savepoint_none");
    }

    @Test  // I97: a lethal hit with a savepoint in this dimension revives the player at it
    void i97_portableSavepointRevives() {
        ServerPlayer p = player(11);
        level(p, 2);
        hold(p, ModItems.PORTABLE_SAVEPOINT.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        BlockPos at = p.m_20183_();
        p.m_6034_(at.m_123341_() + 10, 64, 10);
        Zombie z = zombie(p, 1);
        p.m_6469_(p.m_269291_().m_269333_(z), 1000f);
        assertTrue(p.m_6084_());
        assertEquals(p.m_21233_(), p.m_21223_());
        assertEquals(at.m_123341_() + 1.5, p.m_20185_(), 1e-6);
        assertFalse(p.m_9236_().m_8055_(at).m_60713_(ModBlocks.SAVEPOINT.get()));
        assertTold(p, "portable_savepoint_revived");
    }

    @Test  // I101: SP ULB hides the player behind a decoy for 30 s; hits on them are cancelled
    void i101_spUlbPerfectInvisibility() {
        ServerPlayer p = player(12);
        hold(p, ModItems.SP_ULB.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(p.m_21023_(ModEffects.PERFECT_INVISIBLE.get()));
        assertTrue(p.m_20145_());
        assertTrue(p.m_36335_().m_41519_(ModItems.SP_ULB.get()));
        Zombie z = zombie(p, 1);
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(z), 5f);
        assertEquals(hp, p.m_21223_());
        Host.tick(600);  // 30 s (cfg): revealed, the decoy stays
        assertFalse(PerfectInvisManager.isActive(p));
        assertFalse(p.m_21023_(ModEffects.PERFECT_INVISIBLE.get()));
        assertTold(p, "spulb_revealed");
        assertEquals(1, p.m_9236_().m_45976_(SpUlbDecoyEntity.class, p.m_20191_().m_82400_(4)).size());
    }

    @Test  // I103: each spawn egg spawns its mob
    void i103_spawnEggs() {
        ServerPlayer p = player(13);
        var eggs = java.util.List.of(ModItems.ASGORE_SPAWN_EGG, ModItems.SANS_SPAWN_EGG, ModItems.FRISK_SPAWN_EGG,
                ModItems.CHARA_SPAWN_EGG, ModItems.PINK_SPAWN_EGG, ModItems.TORIEL_SPAWN_EGG, ModItems.PAPYRUS_SPAWN_EGG);
        var types = java.util.List.of(ModEntities.ASGORE, ModEntities.SANS, ModEntities.FRISK,
                ModEntities.CHARA, ModEntities.PINK, ModEntities.TORIEL, ModEntities.PAPYRUS);
        for (int i = 0; i < eggs.size(); i++) {
            BlockPos pos = new BlockPos(7260 + 2 * i, 63, 30);
            hold(p, eggs.get(i).get());
            Host.useOn(p, InteractionHand.MAIN_HAND, pos, Direction.UP);
            var found = p.m_9236_().m_45933_(null, new net.minecraft.world.phys.AABB(new BlockPos(pos.m_123341_(), 64, pos.m_123343_())));
            assertEquals(1, found.size(), "egg " + i);
            assertEquals(types.get(i).get(), found.get(0).m_6095_());
        }
    }

    @Test  // I104: Stomach Ache lets a LV5 player keep wearing the Judgment Eye and doubles kill EXP
    void i104_stomachAcheAllowsTheEye() {
        ServerPlayer p = player(14), q = player(14);
        level(p, 5);
        level(q, 5);
        eye(p);
        eye(q);
        curio(q, ModItems.STOMACH_ACHE.get());
        Host.tick();
        assertTrue(p.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertEquals(ModItems.JUDGMENT_EYE.get(), q.m_6844_(EquipmentSlot.HEAD).m_41720_());
        // a kill below LV10 gives 10 - LV EXP, doubled with Stomach Ache
        for (ServerPlayer killer : new ServerPlayer[] {p, q}) {
            LivingEntity cat = mob(killer, EntityType.f_20553_);
            int exp = LoveSystem.getExp(killer), lv = LoveSystem.mobLevel(cat);
            kill(killer, cat);
            assertEquals((10 - lv) * (killer == q ? 2 : 1), LoveSystem.getExp(killer) - exp);
        }
        // on death it keeps itself and the Eye worn, the Heart Pendant drops where he died; without it all drop
        for (boolean ache : new boolean[] {true, false}) {
            ServerPlayer w = player(ache ? 42 : 43);
            List<Item> worn = ache ? List.of(ModItems.STOMACH_ACHE.get(), ModItems.JUDGMENT_EYE.get(), ModItems.HEART_PENDANT.get())
                    : List.of(ModItems.JUDGMENT_EYE.get(), ModItems.HEART_PENDANT.get());
            worn.forEach(item -> curio(w, item));
            StaminaManager.setStamina(w, 0);  // no dodge (the Eye is worn)
            w.m_6469_(w.m_269291_().m_269341_(), 1000);  // bypasses the soul state: a real death
            assertTrue(w.m_21224_());
            var back = CuriosApi.getCuriosInventory(Host.respawn(w)).resolve().orElseThrow();
            for (Item item : worn) {
                boolean kept = ache && item != ModItems.HEART_PENDANT.get();
                assertEquals(kept, back.isEquipped(item), item.toString());
                assertEquals(kept ? 0 : 1, dropped(w, item), item.toString());
            }
        }
    }

    @Test  // I105: a LV19 Skeleton killed with the Hardstone drops Stomach Ache
    void i105_stomachAcheFromLv19Skeleton() {
        ServerPlayer p = player(15);
        hold(p, ModItems.HARDSTONE.get());
        Skeleton s = EntityType.f_20524_.m_20615_(p.m_9236_());
        s.m_6034_(p.m_20185_() + 1, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(s);
        LoveSystem.setMobLevel(s, 19);
        kill(p, s);
        assertEquals(1, dropped(s, ModItems.STOMACH_ACHE.get()));
    }

    @Test  // I107: killing an entity above LV19 drops Stronger Than You
    void i107_strongerThanYouFromLv20Kill() {
        ServerPlayer p = player(16);
        Zombie z = zombie(p, 1);
        LoveSystem.setMobLevel(z, 20);
        kill(p, z);
        assertEquals(1, dropped(z, ModItems.STRONGER_THAN_YOU.get()));
    }

    @Test  // I106: Stronger Than You halves the damage of attackers within 16 of an eye-wearing wearer
    void i106_strongerThanYouHalvesNearbyAttackers() {
        ServerPlayer p = player(17);
        eye(p);
        curio(p, ModItems.STRONGER_THAN_YOU.get());
        Zombie a = zombie(p, 3), near = zombie(p, 4), far = zombie(p, 4);
        float hp = near.m_21223_();
        near.m_6469_(near.m_269291_().m_269333_(a), 8f);
        float halved = hp - near.m_21223_();
        p.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 100);
        hp = far.m_21223_();
        far.m_6469_(far.m_269291_().m_269333_(a), 8f);
        assertEquals(2 * halved, hp - far.m_21223_(), 1e-3);
    }

    @Test  // I108: Super Void sacrifices two nearby souls for SUPER_VOID 2400 t; with one soul it refuses
    void i108_superVoidSacrifice() {
        ServerPlayer p = player(18);
        hold(p, ModItems.SUPER_VOID.get());
        ItemEntity s1 = new ItemEntity(p.m_9236_(), p.m_20185_() + 1, p.m_20186_(), p.m_20189_(), new ItemStack(ModItems.MONSTER_SOUL.get()));
        p.m_9236_().m_7967_(s1);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "super_void_needs_souls");
        assertFalse(p.m_21023_(ModEffects.SUPER_VOID.get()));
        ItemEntity s2 = new ItemEntity(p.m_9236_(), p.m_20185_() - 1, p.m_20186_(), p.m_20189_(), new ItemStack(ModItems.HUMAN_SOUL.get()));
        p.m_9236_().m_7967_(s2);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(2400, p.m_21124_(ModEffects.SUPER_VOID.get()).m_19557_());
        assertTrue(s1.m_213877_() && s2.m_213877_());
        assertTrue(p.m_36335_().m_41519_(ModItems.SUPER_VOID.get()));
        // One entity holding three souls supplies both, and one soul is left lying there.
        Host.tick(SuperVoidItem.COOLDOWN_TICKS);
        ItemEntity s3 = new ItemEntity(p.m_9236_(), p.m_20185_() + 1, p.m_20186_(), p.m_20189_(), new ItemStack(ModItems.MONSTER_SOUL.get(), 3));
        p.m_9236_().m_7967_(s3);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, s3.m_32055_().m_41613_());
    }

    @Test  // I109: a carried Tain multiplies the player's damage by 100^(stacks+1); a hit adds a stack, a kill resets
    void i109_tainDamageStacks() {
        ServerPlayer p = player(19);
        p.m_150109_().m_36054_(new ItemStack(ModItems.TAIN.get()));
        Zombie z1 = zombie(p, 1), z2 = zombie(p, -1);
        for (Zombie z : new Zombie[] {z1, z2}) {
            z.m_21051_(Attributes.f_22276_).m_22100_(1000);
            z.m_21153_(1000f);
        }
        float[] seen = new float[2];  // the hurt amount before and after the mod's handlers
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LivingHurtEvent.class,
                e -> { if (e.getEntity() == z1) seen[0] = e.getAmount(); });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class,
                e -> { if (e.getEntity() == z1) seen[1] = e.getAmount(); });
        Host.tick(20);
        Host.attack(p, z1);
        assertEquals(100f * LoveSystem.playerDamageMultiplier(p, z1), seen[1] / seen[0], 1e-3);
        assertEquals(1, TainManager.stacks(p));
        Host.tick(20);
        Host.attack(p, z2);  // x10000 now: lethal
        assertFalse(z2.m_6084_());
        assertEquals(0, TainManager.stacks(p));
    }

    @Test  // I111: Take Heart gives the own soul once per life; then a lethal hit skips the life-savers
    void i111_takeHeartPullsOwnSoul() {
        ServerPlayer p = player(20);
        SoulQuality q = SoulQualityManager.assignIfAbsent(p);
        hold(p, ModItems.TAKE_HEART.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, count(p, ModItems.SOUL_ITEMS.get(q).get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "take_heart_used");
        assertEquals(1, count(p, ModItems.SOUL_ITEMS.get(q).get()));
        p.m_150109_().m_36054_(new ItemStack(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), 1000f);
        assertFalse(p.m_6084_());
        assertFalse(p.m_21023_(ModEffects.OXY_LAST_STAND.get()));
    }

    @Test  // I122: Triple Trial invites up to two players; a non-leader cannot invite; sneak-use on a player disbands
    void i122_tripleTrialGroup() {
        ServerPlayer lead = player(21), a = player(21), b = player(21), c = player(21);
        hold(lead, ModItems.TRIPLE_TRIAL.get());
        hold(a, ModItems.TRIPLE_TRIAL.get());
        a.m_20260_(true);
        Host.use(a, InteractionHand.MAIN_HAND);  // sneak-use lists the members: none yet
        assertTold(a, "trial_not_in");
        a.m_20260_(false);
        Host.interact(lead, InteractionHand.MAIN_HAND, a);
        Host.interact(lead, InteractionHand.MAIN_HAND, a);
        assertTold(lead, "trial_already_member");
        Host.interact(a, InteractionHand.MAIN_HAND, c);
        assertTold(a, "trial_already_joined");
        Host.interact(lead, InteractionHand.MAIN_HAND, b);
        Host.interact(lead, InteractionHand.MAIN_HAND, c);
        assertTold(lead, "trial_full");
        assertTrue(TrialManager.isSameGroup(a, b));
        assertFalse(TrialManager.isSameGroup(lead, c));
        lead.m_20260_(true);
        Host.interact(lead, InteractionHand.MAIN_HAND, a);
        assertTold(lead, "trial_disbanded");
        assertFalse(TrialManager.inTrial(a));
    }

    @Test  // I123: the third boss kill grants the Triple Trial
    void i123_tripleTrialAfterThreeBossKills() {
        ServerPlayer p = player(22);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, count(p, ModItems.TRIPLE_TRIAL.get()));
            Zombie boss = zombie(p, 1 + i);
            boss.m_21051_(Attributes.f_22276_).m_22100_(200);
            kill(p, boss);
        }
        assertEquals(1, count(p, ModItems.TRIPLE_TRIAL.get()));
        assertTold(p, "trial_granted");
    }

    @Test  // I129: killing a boss below half health grants UJKTT Most Patient
    void i129_ujkttForLowHealthBossKill() {
        ServerPlayer p = player(23);
        Zombie boss = zombie(p, 1);
        boss.m_21051_(Attributes.f_22276_).m_22100_(200);
        kill(p, boss);
        assertEquals(0, count(p, ModItems.UJKTT_MOST_PATIENT.get()));
        p.m_21153_(p.m_21233_() * 0.4f);
        Zombie boss2 = zombie(p, 2);
        boss2.m_21051_(Attributes.f_22276_).m_22100_(200);
        kill(p, boss2);
        assertEquals(1, count(p, ModItems.UJKTT_MOST_PATIENT.get()));
        assertTold(p, "ujktt_granted");
    }

    @Test  // I126: TV Time raises a 20-radius shell that protects its owner; sneak-use ends it into a 60-s cooldown
    void i126_tvTimeDomain() {
        ServerPlayer p = player(45);  // x 7900: the shell needs room
        hold(p, ModItems.TV_TIME.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(TvDomainManager.ownsActive(p));
        BlockPos edge = p.m_20183_().m_7918_(20, 0, 0);
        Host.tick(100);
        assertFalse(p.m_9236_().m_8055_(edge).m_60795_());
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), 5f);
        assertEquals(hp, p.m_21223_());
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(TvDomainManager.ownsActive(p));
        assertTrue(p.m_36335_().m_41519_(ModItems.TV_TIME.get()));
        Host.tick(60);
        assertTrue(p.m_9236_().m_8055_(edge).m_60795_());
    }

    @Test  // I128: UJKTT parry caps the first hit at half max HP, copies the attacker's stats, cancels further hits
    void i128_ujkttParryStation() {
        ServerPlayer p = player(24);
        for (MobEffectInstance e : new java.util.ArrayList<>(p.m_21220_())) p.m_21195_(e.m_19544_());  // no soul passive (Resistance)
        hold(p, ModItems.UJKTT_MOST_PATIENT.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "ujktt_parry_start");
        Zombie z = zombie(p, 1);
        float max = p.m_21233_(), before = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(z), 1000f);
        assertEquals(before - Math.min(max / 2, before - 1), p.m_21223_(), 1e-3);
        assertTrue(UjkttPatientItem.isInStation(p));
        assertTrue(p.m_21233_() >= z.m_21233_());  // the attacker's max HP copied (on top of the LV factor)
        float hp = p.m_21223_();
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(z), 5f);
        assertEquals(hp, p.m_21223_());
        float stationMax = p.m_21233_();
        Host.tick(20);  // 1% of max HP a second
        assertTrue(p.m_21223_() >= hp + stationMax * 0.01f - 1e-3, () -> hp + " -> " + p.m_21223_() + " of " + stationMax);
    }

    @Test  // I115: Time Paradox (eye worn) summons one clone 1.4 aside with the owner's gear and stats; sneak-use dismisses it
    void i115_timeParadoxClone() {
        ServerPlayer p = player(25);
        hold(p, ModItems.TIME_PARADOX.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "time_paradox_needs_eye");
        eye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        TimeParadoxCloneEntity clone = TimeParadoxItem.activeClone(p);
        assertNotNull(clone);
        assertEquals(1.4 * 1.4, clone.m_20182_().m_82557_(p.m_20182_()), 1e-6);
        assertEquals(ModItems.JUDGMENT_EYE.get(), clone.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertEquals(p.m_21233_(), clone.m_21051_(Attributes.f_22276_).m_22115_(), 1e-6);  // copied as its base
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "time_paradox_active");
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "time_paradox_dismissed");
        Host.tick();
        assertNull(TimeParadoxItem.activeClone(p));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "time_paradox_none");
    }

    @Test  // I116: Toe (eye worn) plays 13 lines over 500 t, hits on the player cancelled, then MEMORY; once per life
    void i116_toeMemoryCutscene() {
        ServerPlayer p = player(26);
        eye(p);
        hold(p, ModItems.TOE.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(ToeItem.isInAnimation(p));
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), 5f);
        assertEquals(hp, p.m_21223_());
        Host.tick(500);
        assertFalse(ToeItem.isInAnimation(p));
        for (int line = 0; line < 13; line++) {
            String key = "dialogue.determination_extractor_mod_1789827457.toe." + line;
            assertTrue(p.messages.stream().anyMatch(m -> m.text().getString().equals(key)), key);
        }
        assertEquals(-1, p.m_21124_(ModEffects.MEMORY.get()).m_19557_());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "toe_used");
    }

    @Test  // I117: MEMORY melee hits cycle peace (heal 10%), neutral (10 bones), genocide (fling 2.2/1.1)
    void i117_toeMemoryModes() {
        ServerPlayer p = player(27);
        Host.command(Host.console(), "dexform memory " + p.m_36316_().getName());
        assertTrue(p.m_21023_(ModEffects.MEMORY.get()));
        p.m_21153_(5f);
        Zombie z = zombie(p, 1);
        z.m_21051_(Attributes.f_22276_).m_22100_(1000);
        z.m_21153_(1000f);
        Host.tick(20);
        Host.attack(p, z);
        assertEquals(5f + p.m_21233_() * 0.1f, p.m_21223_(), 1e-3);
        Host.tick(20);
        Host.attack(p, z);
        assertEquals(10, p.m_9236_().m_45976_(BoneProjectile.class, p.m_20191_().m_82400_(40)).size());
        z.f_19802_ = 0;
        Host.attack(p, z);
        assertEquals(1.1, z.m_20184_().f_82480_, 1e-6);
        assertEquals(2.2, Math.hypot(z.m_20184_().f_82479_, z.m_20184_().f_82481_), 1e-6);
    }

    @Test  // I118: a True Blade kill by a LV1 player grants Toe
    void i118_toeForTrueBladeKill() {
        ServerPlayer p = player(28);
        hold(p, ModItems.TRUE_BLADE.get());
        Zombie z = zombie(p, 0);
        z.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 1);
        z.m_21051_(Attributes.f_22276_).m_22100_(150);
        z.m_21153_(150f);
        Host.tick(20);
        Host.attack(p, z);  // the wave's 99 leaves it standing, the blade's own hit kills it
        assertFalse(z.m_6084_(), () -> "hp " + z.m_21223_() + " atk " + p.m_21133_(Attributes.f_22281_));
        assertEquals(1, count(p, ModItems.TOE.get()));
        assertTold(p, "toe_granted");
    }

    @Test  // I124: a True Blade hit sends a 20-block wave dealing 99 true damage; the player's own summons are spared
    void i124_trueBladeWave() {
        ServerPlayer p = player(29);
        hold(p, ModItems.TRUE_BLADE.get());
        Zombie near = zombie(p, 0), far = zombie(p, 0), own = zombie(p, 0), beyond = zombie(p, 0);
        near.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 1);
        far.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 12);
        own.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 15);
        beyond.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 25);
        own.getPersistentData().m_128359_("dex_owner", p.m_20149_());
        far.m_21051_(Attributes.f_22276_).m_22100_(500);
        far.m_21153_(500f);
        float farHp = far.m_21223_(), ownHp = own.m_21223_(), beyondHp = beyond.m_21223_();
        Host.tick(20);
        Host.attack(p, near);
        assertEquals(farHp - 99f, far.m_21223_(), 1e-3);
        assertEquals(ownHp, own.m_21223_());
        assertEquals(beyondHp, beyond.m_21223_());
    }

    /** A player wearing Tragedy Repeats and the eye, hit below half health: the cutscene starts. */
    private static ServerPlayer tragic(int slot) {
        ServerPlayer p = player(slot);
        for (MobEffectInstance e : new java.util.ArrayList<>(p.m_21220_())) p.m_21195_(e.m_19544_());  // no soul passive
        eye(p);
        curio(p, ModItems.TRAGEDY_REPEATS.get());
        StaminaManager.setStamina(p, 0);  // no stamina dodge
        p.m_21153_(p.m_21233_());
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), p.m_21233_() * 0.6f);
        return p;
    }

    @Test  // I119: Tragedy Repeats: a hit leaving under half HP starts a 680-t cutscene (hits cancelled, Dual Blade at 620), then phase 2
    void i119_tragedyRepeatsCutscene() {
        ServerPlayer p = tragic(30);
        assertTrue(TragedyRepeatsItem.isInCutscene(p));
        float hp = p.m_21223_();
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), 2f);
        assertEquals(hp, p.m_21223_());
        Host.tick(619);
        assertEquals(0, count(p, ModItems.DUAL_BLADE.get()));
        Host.tick(61);
        assertEquals(1, count(p, ModItems.DUAL_BLADE.get()));
        assertFalse(TragedyRepeatsItem.isInCutscene(p));
        assertTrue(TragedyRepeatsItem.hasSecondPhase(p));
        assertTold(p, "tragedy_phase");
        assertEquals(9, p.messages.stream().filter(m -> m.text().getString().startsWith("dialogue.determination_extractor_mod_1789827457.tragedy.")).count());
    }

    @Test  // I119 refuses: without the eye the charm does nothing
    void i119_tragedyRepeatsNeedsTheEye() {
        ServerPlayer p = player(31);
        curio(p, ModItems.TRAGEDY_REPEATS.get());
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), p.m_21223_() * 0.6f);
        assertFalse(TragedyRepeatsItem.isInCutscene(p));
    }

    @Test  // I120: in phase 2 about half of the hits are parried: cancelled, and the attacker is hit back
    void i120_tragedyPhaseTwoParry() {
        ServerPlayer p = tragic(32);
        Host.tick(680);
        assertTrue(TragedyRepeatsItem.hasSecondPhase(p));
        StaminaManager.setStamina(p, 0);  // no stamina dodge
        Host.tick(21);  // past any dodge invulnerability
        p.m_21153_(p.m_21233_());
        Zombie z = zombie(p, 2);
        z.m_21051_(Attributes.f_22276_).m_22100_(1000);
        z.m_21153_(1000f);
        int parried = 0;
        for (int i = 0; i < 40; i++) {
            float hp = p.m_21223_(), zhp = z.m_21223_();
            p.f_19802_ = 0;
            z.f_19802_ = 0;
            p.m_6469_(p.m_269291_().m_269333_(z), 0.1f);
            if (z.m_21223_() < zhp) {
                parried++;
                assertEquals(hp, p.m_21223_());
            }
        }
        assertTrue(parried > 5 && parried < 35, "parried " + parried + " of 40");
    }

    @Test  // I121: every 5th death to the same boss type grants Tragedy Repeats
    void i121_tragedyRepeatsForFiveBossDeaths() {
        ServerPlayer p = player(33);
        level(p, 2);  // no LV1 refusal roll
        for (int i = 0; i < 5; i++) {
            if (i > 0) {  // give up the soul state, die, respawn
                Host.command(Host.source(p), "dexgiveup");
                assertFalse(p.m_6084_());
                p = Host.respawn(p);
            }
            assertEquals(0, count(p, ModItems.TRAGEDY_REPEATS.get()), "after " + i);
            Zombie boss = zombie(p, 1);
            boss.m_21051_(Attributes.f_22276_).m_22100_(200);
            p.m_6469_(p.m_269291_().m_269333_(boss), 1000f);  // nothing saves: soul state, death counted
        }
        assertEquals(1, count(p, ModItems.TRAGEDY_REPEATS.get()));
        assertTold(p, "tragedy_granted");
    }

    @Test  // I99: with SAVE and the Branch, a sneak-hit stores an own summon; sneak-use releases it 1.5 away at full HP
    void i99_saveContainsAndReleases() {
        ServerPlayer p = player(34);
        p.m_150109_().m_36054_(new ItemStack(ModItems.SAVE.get()));
        hold(p, ModItems.BRANCH.get());
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "save_empty");
        Zombie z = zombie(p, 1);
        z.getPersistentData().m_128359_("dex_owner", p.m_20149_());
        z.m_21153_(3f);
        Host.attack(p, z);
        assertTrue(z.m_213877_());
        assertTold(p, "save_contained");
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "save_released");
        var back = p.m_9236_().m_45976_(Zombie.class, p.m_20191_().m_82400_(3));
        assertEquals(1, back.size());
        Zombie r = back.get(0);
        assertEquals(1.5 * 1.5, Math.pow(r.m_20185_() - p.m_20185_(), 2) + Math.pow(r.m_20189_() - p.m_20189_(), 2), 1e-6);
        assertEquals(r.m_21233_(), r.m_21223_());
        assertEquals(p.m_20149_(), r.getPersistentData().m_128461_("dex_owner"));
    }

    @Test  // I102: dying in the void after an Oxygen last stand had triggered grants SP ULB once
    void i102_spUlbForVoidDeathAfterLastStand() {
        ServerPlayer p = player(35);
        level(p, 2);
        p.m_150109_().m_36054_(new ItemStack(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        p.m_6469_(p.m_269291_().m_269333_(zombie(p, 1)), 1000f);
        assertTrue(p.m_21023_(ModEffects.OXY_LAST_STAND.get()));
        Host.tick(2001);  // 100 stamina at 0.05 a tick: the last stand runs out into the soul state
        assertFalse(p.m_21023_(ModEffects.OXY_LAST_STAND.get()));
        p.m_6469_(p.m_269291_().m_269341_(), 1000f);
        assertFalse(p.m_6084_());
        assertTold(p, "spulb_obtained");
        assertEquals(1, count(p, ModItems.SP_ULB.get()) + dropped(p, ModItems.SP_ULB.get()));
    }

    @Test  // I110: the 100th Need Help interception grants Tain
    void i110_tainAfter100Interceptions() {
        ServerPlayer guard = player(36), mate = player(36);
        hold(guard, ModItems.TRIPLE_TRIAL.get());
        Host.interact(guard, InteractionHand.MAIN_HAND, mate);
        eye(guard);
        hold(guard, ModItems.NEED_HELP.get());
        Host.use(guard, InteractionHand.MAIN_HAND);
        assertTold(guard, "need_help_guard");
        Skeleton z = EntityType.f_20524_.m_20615_(mate.m_9236_());  // not a Zombie: those may infect the guard
        z.m_6034_(mate.m_20185_() + 2, mate.m_20186_(), mate.m_20189_());
        mate.m_9236_().m_7967_(z);
        for (int i = 0; i < 100; i++) {
            assertEquals(0, count(guard, ModItems.TAIN.get()), "after " + i);
            float hp = mate.m_21223_();
            mate.m_6469_(mate.m_269291_().m_269333_(z), 0.5f);
            assertEquals(hp, mate.m_21223_(), "hit " + i);
        }
        assertEquals(1, count(guard, ModItems.TAIN.get()));
        assertTold(guard, "tain_obtained");
    }

    @Test  // I125: Karma Rebound reaching 1000 karma (0.1 per HP lost) grants TUKB once
    void i125_tukbAt1000Karma() {
        ServerPlayer p = player(37);
        ItemStack karma = new ItemStack(ModItems.KARMA_REBOUND.get());
        karma.m_41784_().m_128347_("KarmaRebound", 999.95);  // 9999.5 HP taken before
        p.m_150109_().m_36054_(karma);
        Zombie z = zombie(p, 1);
        p.m_6469_(p.m_269291_().m_269333_(z), 0.2f);  // not enough to cross 1000
        assertEquals(0, count(p, ModItems.TUKB.get()));
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(z), 1f);
        assertEquals(1, count(p, ModItems.TUKB.get()));
        assertTold(p, "tukb_obtained");
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(z), 1f);
        assertEquals(1, count(p, ModItems.TUKB.get()));
    }

    /** An eye-wearing judge takes a fresh zombie into the judgment hall. */
    private static Zombie judge(ServerPlayer p) {
        eye(p);
        hold(p, ModItems.TIME_OF_JUDGMENT.get());
        Zombie z = zombie(p, 1);
        Host.interact(p, InteractionHand.MAIN_HAND, z);
        return z;
    }

    @Test  // I112: Time of Judgment: the target is held at the hall centre (16000, 200), the judge 5 south; sneak-use ends it
    void i112_judgmentHall() {
        ServerPlayer p = player(38);
        double x = p.m_20185_();
        Zombie z = judge(p);
        assertTold(p, "judgment_start");
        assertTrue(JudgmentHammerItem.isInHall(p));
        Host.tick(5);
        assertEquals(16000.5, z.m_20185_(), 1e-6);
        assertEquals(200.0, z.m_20186_(), 1e-6);
        assertEquals(16000.5, z.m_20189_(), 1e-6);
        assertTrue(z.m_21525_());
        assertEquals(16005.5, p.m_20189_(), 1e-6);
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "judgment_end");
        assertFalse(JudgmentHammerItem.isInHall(p));
        assertEquals(x, p.m_20185_(), 1e-6);
    }

    @Test  // I113: each hammer strike lands after 20 t and cuts max HP by half its value; under 2 it executes
    void i113_judgmentSentence() {
        ServerPlayer p = player(39);
        Zombie z = judge(p);
        float max = z.m_21233_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTold(p, "judgment_swing");
        Host.tick(19);
        assertEquals(max, z.m_21233_(), 1e-4);
        Host.tick(1);
        // -max/2 as an ADDITION modifier: exactly half, or less under the zombie's LV multiplier
        assertTrue(z.m_21233_() <= max / 2 + 1e-4 && z.m_21233_() > 0, "max " + max + " -> " + z.m_21233_());
        assertTold(p, "judgment_cut");
        for (int i = 0; i < 12 && z.m_6084_(); i++) {
            Host.use(p, InteractionHand.MAIN_HAND);
            Host.tick(20);
        }
        assertFalse(z.m_6084_());
        assertTrue(z.getPersistentData().m_128471_(JudgmentHammerItem.EXECUTED_KEY));
        assertTold(p, "judgment_execute");
    }

    @Test  // I100: sparing Chara with the Branch (fifth mercy hit) grants SAVE; she vanishes
    void i100_saveForSparingChara() {
        ServerPlayer p = player(40);
        hold(p, ModItems.BRANCH.get());
        CharaBossEntity chara = ModEntities.CHARA.get().m_20615_(p.m_9236_());
        chara.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        p.m_9236_().m_7967_(chara);
        for (int i = 0; i < 4; i++) Host.attack(p, chara);
        assertEquals(0, count(p, ModItems.SAVE.get()));
        Host.attack(p, chara);
        assertEquals(1, count(p, ModItems.SAVE.get()));
        assertTold(p, "save_obtained");
        assertTrue(chara.m_213877_());
    }

    @Test  // I114: a Warden executed by the Hardstone dash drops Time of Judgment
    @SuppressWarnings({"unchecked", "rawtypes"})
    void i114_timeOfJudgmentFromExecutedWarden() {
        ServerPlayer p = player(41);
        eye(p);
        hold(p, ModItems.HARDSTONE.get());
        Warden w = new Warden((EntityType) EntityType.f_20501_, p.m_9236_());  // the stand-in has no warden type of its own
        w.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 1);
        p.m_9236_().m_7967_(w);
        w.m_21153_(10f);  // within the dash's execution threshold (20, cfg)
        Host.use(p, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 200 && w.m_6084_(); i++) Host.tick();
        assertFalse(w.m_6084_());
        assertTrue(w.getPersistentData().m_128471_("hs_executed"));
        assertEquals(1, dropped(w, ModItems.TIME_OF_JUDGMENT.get()));
    }

    @Test  // I127: killing 10 distinct entity types inside the own Dark World grants TV Time; repeats and outside kills don't count
    void i127_tvTimeForTenTypesInDarkWorld() {
        ServerPlayer p = player(0);
        p.m_6034_(7800, 64, 500);  // the Dark World shell needs room
        kill(p, mob(p, EntityType.f_20553_));  // outside any Dark World
        hold(p, ModItems.KIRISAKI_KNIFE.get());
        p.m_9236_().m_46597_(new BlockPos(7800, 63, 500), Blocks.f_50735_.m_49966_());
        Host.useOn(p, InteractionHand.MAIN_HAND, new BlockPos(7800, 63, 500), Direction.UP);
        Host.tick(41);
        assertTrue(DarkWorldManager.isActive(p));
        assertTrue(p.m_20096_());  // landed on the clicked block, so the anti-cheat sees no flight
        hold(p, Items.f_41852_);
        // the mobs fight back: a player worn down to 1 HP is sent home by Papyrus, out of the Dark World
        p.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        p.m_21153_(1000f);
        List<EntityType<?>> types = List.of(EntityType.f_20553_, EntityType.f_20524_, EntityType.f_20497_,
                EntityType.f_20501_, EntityType.f_20526_, EntityType.f_20468_, EntityType.f_20520_,
                ModEntities.MAIBAODANG.get(), ModEntities.PAPYRUS.get());
        for (EntityType<?> type : types) kill(p, mob(p, type));
        kill(p, mob(p, EntityType.f_20501_));  // a second zombie
        assertEquals(0, count(p, ModItems.TV_TIME.get()));
        kill(p, mob(p, EntityType.f_20529_));  // the tenth type
        assertEquals(1, count(p, ModItems.TV_TIME.get()));
        assertTold(p, "tv_time_obtained");
    }

    private static LivingEntity mob(ServerPlayer near, EntityType<?> type) {
        LivingEntity e = (LivingEntity) type.m_20615_(near.m_9236_());
        e.m_6034_(near.m_20185_() + 1, near.m_20186_(), near.m_20189_());
        near.m_9236_().m_7967_(e);
        return e;
    }
}
