package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.HumanSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkBigBombEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkBombEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.BluePickupEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.BoneProjectile;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ArtifactItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.BranchItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.CatStaffItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DanmuJijiItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DeterminationExtractorItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DontUnderestimateMeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.FinalMessageItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ArmSevering;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DesperateRunManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DirtyBloodManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.FriendManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.HalfCut;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SlaughterWaveManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.UndyingHeroManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** Jobs I1..I43 (Agem .. Friend Inside), area x 5000..5999. */
class ItemJobsATest {
    static final String NS = "message.determination_extractor_mod_1789827457.";

    /** A fresh player standing at (x, 64, 10) of the group's area. */
    private static ServerPlayer player(int x) {
        ServerPlayer p = Game.join();
        p.m_6034_(x + 0.5, 64, 10.5);
        return p;
    }

    /** A player far from the others (z 500), for jobs that hit everything within 24 blocks. */
    private static ServerPlayer loner(int x) {
        ServerPlayer p = player(x);
        p.m_6034_(x + 0.5, 64, 500.5);
        return p;
    }

    private static Zombie zombie(Player near, double dx, double dz) {
        Zombie z = EntityType.f_20501_.m_20615_(near.m_9236_());
        z.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_() + dz);
        near.m_9236_().m_7967_(z);
        return z;
    }

    private static Skeleton skeleton(Player near, double dx, double dz) {
        Skeleton s = EntityType.f_20524_.m_20615_(near.m_9236_());
        s.m_6034_(near.m_20185_() + dx, near.m_20186_(), near.m_20189_() + dz);
        near.m_9236_().m_7967_(s);
        return s;
    }

    private static int dropped(Entity at, Item item) {
        int n = 0;
        for (ItemEntity e : at.m_9236_().m_45976_(ItemEntity.class, at.m_20191_().m_82400_(3)))
            if (e.m_32055_().m_41720_() == item) n += e.m_32055_().m_41613_();
        return n;
    }

    private static ItemStack hold(Player p, Item item) {
        ItemStack stack = new ItemStack(item);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Wears the item in a Curios slot, the way Curios keeps it. */
    static void wearCurio(LivingEntity e, Item item) {
        CuriosApi.getCuriosInventory(e).resolve().get().setEquippedCurio("curio", 0, new ItemStack(item));
    }

    private static void wearEye(Player p) {
        p.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
    }

    private static int count(Player p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_41720_() == item) n += s.m_41613_();
        for (ItemStack s : p.m_150109_().f_35976_) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }

    private static boolean told(Player p, String key) {
        return p.messages.stream().anyMatch(m -> m.text().getString().equals(NS + key));
    }

    /** The last message with the given key, as text with its arguments (empty when none). */
    private static String said(Player p, String key) {
        String last = "";
        for (Player.Message m : p.messages) if (m.text().getString().equals(NS + key)) last = m.text().toString();
        return last;
    }

    @Test // I1: Agem fire nova with the eye worn; refused without it
    void i1_agemBurnsAroundAndLightsTheGround() {
        ServerPlayer p = player(5000);
        hold(p, ModItems.AGEM.get());
        Zombie z = zombie(p, 3, 0);
        float hp = z.m_21223_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "agem_needs_eye"));
        assertEquals(hp, z.m_21223_());

        for (int dy = -2; dy <= -1; dy++) p.m_9236_().m_46597_(p.m_20183_().m_7918_(2, dy, 2), Blocks.f_50735_.m_49966_());
        wearEye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(z.m_20094_() >= 180, "on fire 10 s");
        assertTrue(z.m_21223_() < hp);
        assertEquals(Blocks.f_50083_, p.m_9236_().m_8055_(p.m_20183_().m_7918_(2, 0, 2)).m_60734_());
    }

    @Test // I9: Cat Staff throws a pink bomb (10-t cd); sneaking throws a big bomb that blasts 200 after 80 t
    void i9_catStaffThrowsBombs() {
        ServerPlayer p = player(5020);
        hold(p, ModItems.CAT_STAFF.get());
        AABB around = p.m_20191_().m_82400_(6);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, p.m_9236_().m_45976_(PinkBombEntity.class, around).size());
        assertTrue(p.m_36335_().m_41519_(ModItems.CAT_STAFF.get()));
        Host.tick(CatStaffItem.SMALL_COOLDOWN_TICKS + 1);
        assertFalse(p.m_36335_().m_41519_(ModItems.CAT_STAFF.get()));

        Zombie z = zombie(p, 2, 0);
        for (int dy = -2; dy <= 3; dy++) // a wall ahead (looking +z) for the big bomb to land on
            p.m_9236_().m_46597_(p.m_20183_().m_7918_(0, dy, 3), Blocks.f_50735_.m_49966_());
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, p.m_9236_().m_45976_(PinkBigBombEntity.class, around).size());
        Host.use(p, InteractionHand.MAIN_HAND); // on cooldown: nothing thrown
        assertEquals(1, p.m_9236_().m_45976_(PinkBigBombEntity.class, around.m_82400_(20)).size());
        Host.tick(PinkBigBombEntity.FUSE_TICKS + 2);
        assertFalse(z.m_6084_());
        assertTrue(p.m_6084_());
    }

    @Test // I13: Chaos Grass God makes the user a pseudo god once; one item consumed
    void i13_chaosGrassGodMakesPseudoGod() {
        ServerPlayer p = player(5040);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHAOS_GRASS_GOD.get(), 2));
        float max = p.m_21233_();
        p.m_21153_(5);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(PseudoGod.isPseudoGod(p));
        assertTrue(p.m_21233_() > max);
        assertEquals(p.m_21233_(), p.m_21223_());
        assertEquals(1, p.m_21205_().m_41613_());
        assertTrue(told(p, "pseudo_god"));
        Host.use(p, InteractionHand.MAIN_HAND); // already a pseudo god
        assertEquals(1, p.m_21205_().m_41613_());
    }

    @Test // I14: earning ns:wither_manor grants a Chaos Grass God every time
    void i14_witherManorGrantsChaosGrassGod() {
        ServerPlayer p = player(5060);
        ResourceLocation adv = new ResourceLocation("determination_extractor_mod_1789827457", "wither_manor");
        Host.earn(p, adv);
        Host.earn(p, adv);
        Host.earn(p, new ResourceLocation("determination_extractor_mod_1789827457", "other"));
        assertEquals(2, count(p, ModItems.CHAOS_GRASS_GOD.get()));
        assertTrue(told(p, "chaos_god_granted"));
    }

    @Test // I15: eating a Cinnamon Pie restores food, saturation and health
    void i15_cinnamonPieRestoresAll() {
        ServerPlayer p = player(5080);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CINNAMON_PIE.get(), 2));
        p.m_36324_().m_38705_(3);
        p.m_21153_(2);
        int useTicks = p.m_21205_().m_41779_();
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.tick(useTicks);
        assertEquals(1, p.m_21205_().m_41613_());
        assertEquals(20, p.m_36324_().m_38702_());
        assertEquals(20.0F, p.m_36324_().m_38722_());
        assertEquals(p.m_21233_(), p.m_21223_());
    }

    @Test // I5: Blue Pickup spawns an owned pickup and mounts the player; one at a time; leaving it despawns it + cd
    void i5_bluePickupSummonAndRide() {
        ServerPlayer p = player(5100);
        hold(p, ModItems.BLUE_PICKUP.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        BluePickupEntity pickup = (BluePickupEntity) p.m_20202_();
        assertEquals(p.m_20148_(), pickup.getOwnerUUID());
        assertEquals(1, p.m_21205_().m_41613_());
        Host.tick();
        p.m_8127_();
        Host.use(p, InteractionHand.MAIN_HAND); // its own pickup is still near
        assertTrue(told(p, "blue_pickup_exists"));
        assertEquals(null, p.m_20202_());
        Host.tick();
        assertTrue(pickup.m_213877_());
        assertTrue(p.m_36335_().m_41519_(ModItems.BLUE_PICKUP.get()));
    }

    @Test // I6: Bone throws one bone for 1 stamina, five when sneaking; needs the eye and stamina
    void i6_boneThrowsBones() {
        ServerPlayer p = player(5120);
        hold(p, ModItems.BONE.get());
        AABB around = p.m_20191_().m_82400_(4);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "bone_needs_eye"));
        assertEquals(0, p.m_9236_().m_45976_(BoneProjectile.class, around).size());
        wearEye(p);
        float stamina = StaminaManager.getStamina(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, p.m_9236_().m_45976_(BoneProjectile.class, around).size());
        assertEquals(stamina - 1, StaminaManager.getStamina(p), 1e-4);
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(6, p.m_9236_().m_45976_(BoneProjectile.class, around).size());
        StaminaManager.setStamina(p, 4);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "bone_no_stamina"));
        assertEquals(4, StaminaManager.getStamina(p), 1e-4);
    }

    @Test // I7: each Branch hit adds 20 mercy; the fifth spares the mob (killed as spared)
    void i7_branchMercyStrikesSpareAMob() {
        ServerPlayer p = player(5140);
        hold(p, ModItems.BRANCH.get());
        Zombie z = zombie(p, 1.5, 0);
        float hp = z.m_21223_();
        for (int i = 0; i < 4; i++) Host.attack(p, z);
        assertEquals(80, BranchItem.getMercy(z));
        assertEquals(hp, z.m_21223_()); // the hit itself is cancelled
        Host.attack(p, z);
        assertFalse(z.m_6084_());
        assertTrue(z.getPersistentData().m_128471_(BranchItem.SPARED_KEY));
        assertTrue(told(p, "mercy_spare"));
    }

    @Test // I8: Branch shows own mercy in the air and a target's on right-click
    void i8_branchViewsMercy() {
        ServerPlayer p = player(5160);
        hold(p, ModItems.BRANCH.get());
        Zombie z = zombie(p, 1.5, 0);
        Host.attack(p, z);
        Host.attack(p, z);
        Host.interact(p, InteractionHand.MAIN_HAND, z);
        assertTrue(said(p, "mercy_view").contains("40, 100]"), said(p, "mercy_view"));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "mercy_self").contains("[0, 100]"), said(p, "mercy_self"));
    }

    private static double hpBonus(Player p) {
        return p.m_21051_(Attributes.f_22276_).m_22111_(LoveSystem.PLAYER_HP_UUID).m_22218_();
    }

    @Test // I33: Dom worn in Curios lifts the LOVE cap from 20 to 666 and multiplies the HP bonus by 6
    void i33_domRaisesTheLoveCap() {
        ServerPlayer plain = player(5180), dom = player(5182);
        wearCurio(dom, ModItems.DOM.get());
        for (ServerPlayer p : List.of(plain, dom))
            assertEquals(1, Host.command(Host.console(), "dexlevel set " + p.m_7755_().getString() + " 30"));
        assertEquals(20, LoveSystem.getLevel(plain));
        assertEquals(30, LoveSystem.getLevel(dom));
        assertEquals(0.1 * 20, hpBonus(plain), 1e-6);
        assertEquals(0.1 * 30 * 6, hpBonus(dom), 1e-6);
        // A kill with Dom taken off keeps the EXP earned above LV20, so Dom worn again gives LV30 back.
        CuriosApi.getCuriosInventory(dom).resolve().get().setEquippedCurio("curio", 0, ItemStack.f_41583_);
        Zombie z = zombie(dom, 0, 2);
        assertEquals(1, Host.command(Host.console(), "dexmoblevel " + z.m_20149_() + " 1"));
        z.m_21153_(1f);
        Host.tick(20);
        Host.attack(dom, z);
        assertFalse(z.m_6084_());
        wearCurio(dom, ModItems.DOM.get());
        assertEquals(30, LoveSystem.getLevel(dom));
    }

    @Test // I10: Chai-Chai Arm severs one arm of each armed mob in the cone (held item dropped, DISARMED); armless -> 20 dmg
    void i10_armRemoverSeversArms() {
        ServerPlayer p = player(5200);
        hold(p, ModItems.CHAI_CHAI_ARM.get());
        Zombie front = zombie(p, 0, 2), behind = zombie(p, 0, -2);
        front.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DUAL_BLADE.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(1, ArmSevering.getRemoved(front));
        assertTrue(front.m_21205_().m_41619_());
        assertEquals(1, p.m_9236_().m_45976_(ItemEntity.class, front.m_20191_().m_82400_(2)).size());
        assertTrue(front.m_21023_(ModEffects.DISARMED.get()));
        assertEquals(0, ArmSevering.getRemoved(behind));
        Host.use(p, InteractionHand.MAIN_HAND); // cooldown
        assertEquals(1, ArmSevering.getRemoved(front));
        for (int i = 0; i < 2; i++) {
            Host.tick(200);
            Host.use(p, InteractionHand.MAIN_HAND);
        }
        assertEquals(2, ArmSevering.getRemoved(front));
        assertTrue(front.m_21223_() < front.m_21233_()); // armless: hurt instead
    }

    @Test // I12: Chai-Chai Half cuts a mob in half for good (max HP x0.5, NoAI, HALVED); already cut -> 99 dmg
    void i12_halfCutterCutsInHalf() {
        ServerPlayer p = player(5220);
        hold(p, ModItems.CHAI_CHAI_HALF.get());
        Zombie z = zombie(p, 0, 2);
        float max = z.m_21233_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(HalfCut.isCut(z));
        assertEquals(max / 2, z.m_21233_(), 1e-3);
        assertTrue(z.m_21525_());
        assertTrue(z.m_21023_(ModEffects.HALVED.get()));
        assertTrue(p.m_36335_().m_41519_(ModItems.CHAI_CHAI_HALF.get()));
        Host.tick(600);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertFalse(z.m_6084_());
    }

    @Test // I18: Danmu Jiji opens a 200-t parry window with a 100-t cooldown; needs the eye
    void i18_danmuJijiOpensParryWindow() {
        ServerPlayer p = player(5240);
        hold(p, ModItems.DANMU_JIJI.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "requires_judgment_eye"));
        assertFalse(DanmuJijiItem.isParrying(p));
        wearEye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "danmu_parry"));
        assertTrue(p.m_36335_().m_41519_(ModItems.DANMU_JIJI.get()));
        Host.tick(DanmuJijiItem.PARRY_TICKS - 1);
        assertTrue(DanmuJijiItem.isParrying(p));
        Host.tick();
        assertFalse(DanmuJijiItem.isParrying(p));
    }

    @Test // I19 + I35: a hit while parrying is cancelled and countered (attacker knocked, 30 s no-attack);
          // killing that no-attack skeleton drops Don't Underestimate Me
    void i19_i35_danmuCounterThenNoAttackSkeletonDrop() {
        ServerPlayer p = player(5260);
        hold(p, ModItems.DANMU_JIJI.get());
        wearEye(p);
        Skeleton sk = skeleton(p, 0, 2);
        Host.use(p, InteractionHand.MAIN_HAND);
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(sk), 4);
        assertEquals(hp, p.m_21223_());
        assertTrue(told(p, "danmu_counter"));
        assertTrue(DanmuJijiItem.isCounterInvulnerable(p));
        Host.tick(DanmuJijiItem.COUNTER_TOTAL + 1);
        assertTrue(DanmuJijiItem.isNoAttack(sk));
        assertTrue(sk.m_20184_().f_82480_ > 0 || sk.m_20186_() > p.m_20186_()); // knocked up and away
        assertTrue(DanmuJijiItem.isCounterInvulnerable(p)); // 5 s after the counter
        hp = p.m_21223_(); // the eye's max HP lock has capped the health by now
        p.m_6469_(p.m_269291_().m_269333_(sk), 4); // no-attack: its hits are cancelled
        assertEquals(hp, p.m_21223_());
        sk.m_21153_(0.5F);
        Host.attack(p, sk);
        assertFalse(sk.m_6084_());
        assertEquals(1, dropped(sk, ModItems.DONT_UNDERESTIMATE_ME.get()));
    }

    @Test // I21: a player-killed skeleton with max HP < 10 drops Danmu Jiji; a normal one does not
    void i21_weakSkeletonDropsDanmuJiji() {
        ServerPlayer p = player(5280);
        Skeleton weak = skeleton(p, 0, 2), normal = skeleton(p, -8, 0);
        weak.m_21051_(Attributes.f_22276_).m_22100_(2.0);
        for (Skeleton sk : List.of(weak, normal)) {
            sk.m_21153_(0.5F);
            Host.tick(20); // full attack strength
            Host.attack(p, sk);
            assertFalse(sk.m_6084_());
        }
        assertEquals(1, dropped(weak, ModItems.DANMU_JIJI.get()));
        assertEquals(0, dropped(normal, ModItems.DANMU_JIJI.get()));
    }

    private static ItemStack extractor(Player p, int determination) {
        ItemStack stack = hold(p, ModItems.DETERMINATION_EXTRACTOR.get());
        DeterminationHelper.setDetermination(stack, determination);
        return stack;
    }

    private static ItemEntity monsterSoul(Player near, double dx, String type) {
        ItemStack soul = new ItemStack(ModItems.MONSTER_SOUL.get());
        soul.m_41784_().m_128359_(DeterminationExtractorItem.MONSTER_TYPE_KEY, type);
        ItemEntity e = new ItemEntity(near.m_9236_(), near.m_20185_() + dx, near.m_20186_(), near.m_20189_(), soul);
        near.m_9236_().m_7967_(e);
        return e;
    }

    /** The max health {@code max} plus {@code add} max health added before the entity's multipliers (whatever
     *  they are: LOVE, soul quality...), measured with a probe modifier of +1. */
    private static float withAdded(float max, LivingEntity e, double add) {
        return (float) (max + add * perPoint(e.m_21051_(Attributes.f_22276_)));
    }

    /** How much the attribute's value moves per point added before its multipliers. */
    private static double perPoint(AttributeInstance a) {
        double v0 = a.m_22135_();
        UUID probe = UUID.randomUUID();
        a.m_22118_(new AttributeModifier(probe, "probe", 1, AttributeModifier.Operation.ADDITION));
        double perPoint = a.m_22135_() - v0;
        a.m_22120_(probe);
        return perPoint;
    }

    @Test // I25: Extractor used in air spends 10 Determination for +10 max HP; <10 refused; free casters refilled
    void i25_extractorRaisesOwnMaxHealth() {
        ServerPlayer p = player(5300);
        ItemStack stack = extractor(p, 15);
        float max = p.m_21233_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(5, DeterminationHelper.getDetermination(stack));
        assertEquals(withAdded(max, p, 10), p.m_21233_(), 1e-3);
        assertTrue(told(p, "heal_self"));
        assertTrue(p.m_36335_().m_41519_(ModItems.DETERMINATION_EXTRACTOR.get()));
        Host.tick(DeterminationExtractorItem.JAM_COOLDOWN_TICKS);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "not_enough"));
        assertEquals(withAdded(max, p, 10), p.m_21233_(), 1e-3);
        p.m_143403_(GameType.CREATIVE);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertEquals(100, DeterminationHelper.getDetermination(p.m_21205_()));
        assertEquals(withAdded(max, p, 20), p.m_21233_(), 1e-3);
    }

    @Test // I26: right-clicking a living entity with the Extractor gives it +10 max HP for 10 Determination
    void i26_extractorRaisesAnothersMaxHealth() {
        ServerPlayer p = player(5320);
        ItemStack stack = extractor(p, 10);
        Zombie z = zombie(p, 1, 0);
        float max = z.m_21233_();
        Host.interact(p, InteractionHand.MAIN_HAND, z);
        assertEquals(withAdded(max, z, 10), z.m_21233_(), 1e-3);
        assertEquals(0, DeterminationHelper.getDetermination(stack));
        assertTrue(told(p, "heal_other"));
        Host.tick(DeterminationExtractorItem.JAM_COOLDOWN_TICKS);
        Host.interact(p, InteractionHand.MAIN_HAND, z);
        assertTrue(told(p, "not_enough"));
        assertEquals(withAdded(max, z, 10), z.m_21233_(), 1e-3);
    }

    @Test // I27: using the Extractor near a Monster Soul revives the mob as an owned follower (+20 max HP, -40);
          // revived undead are invulnerable and melt after 1200 t; near a dead player's Human Soul it respawns
          // him there at his new max health (+30 max HP, -60)
    void i27_extractorRevivesSouls() {
        ServerPlayer p = player(5340);
        ItemStack stack = extractor(p, 50);
        ItemEntity soul = monsterSoul(p, 2, "minecraft:zombie");
        AABB around = p.m_20191_().m_82400_(5);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(soul.m_213877_());
        assertEquals(10, DeterminationHelper.getDetermination(stack));
        List<Zombie> revived = p.m_9236_().m_45976_(Zombie.class, around);
        assertEquals(1, revived.size());
        Zombie z = revived.get(0);
        assertEquals(p.m_20148_().toString(), z.getPersistentData().m_128461_("dex_owner"));
        assertTrue(z.m_20147_());
        assertTrue(told(p, "revive_monster"));
        Host.tick(DeterminationExtractorItem.UNDEAD_MELT_TICKS + 5);
        assertFalse(z.m_6084_() && !z.m_213877_(), "melted");

        ServerPlayer dead = player(5350), reviver = player(5352);
        dead.m_6469_(dead.m_269291_().m_269341_(), 1000);  // bypasses the soul state: a real death
        assertTrue(dead.m_21224_());
        ItemStack full = extractor(reviver, 70);
        Host.use(reviver, InteractionHand.MAIN_HAND);
        ServerPlayer back = reviver.f_8924_.m_6846_().m_11259_(dead.m_20148_());
        assertTrue(told(back, "revived"));
        assertTrue(back.m_6084_());
        assertEquals(back.m_21233_(), back.m_21223_(), 1e-3);
        assertTrue(back.m_21233_() > dead.m_21233_());
        assertEquals(10, DeterminationHelper.getDetermination(full));
    }

    @Test // I28: sneak-use destroys every soul within +6 for +10 Determination each
    void i28_extractorDestroysNearbySouls() {
        ServerPlayer p = player(5360);
        ItemStack stack = extractor(p, 0);
        ItemEntity a = monsterSoul(p, 2, "minecraft:zombie"), b = monsterSoul(p, -3, "minecraft:skeleton");
        ItemEntity far = monsterSoul(p, 12, "minecraft:zombie");
        p.m_20260_(true);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(a.m_213877_() && b.m_213877_());
        assertFalse(far.m_213877_());
        assertEquals(20, DeterminationHelper.getDetermination(stack));
        assertTrue(told(p, "mystery_soul_destroyed"));
    }

    @Test // I29: a holder hurt by an entity jams the Extractor half the time (80-t cd, 10 durability)
    void i29_extractorJamsWhenHolderIsHurt() {
        ServerPlayer p = player(5380);
        ItemStack stack = extractor(p, 0);
        Zombie z = zombie(p, 1, 0);
        int jams = 0;
        for (int i = 0; i < 40; i++) {
            p.f_19802_ = 0;
            p.m_21153_(p.m_21233_());
            int damage = stack.m_41773_();
            p.m_6469_(p.m_269291_().m_269333_(z), 1);
            boolean jammed = p.m_36335_().m_41519_(ModItems.DETERMINATION_EXTRACTOR.get());
            assertEquals(jammed ? damage + 10 : damage, stack.m_41773_());
            if (jammed) jams++;
            Host.tick(DeterminationExtractorItem.COUNTERHIT_COOLDOWN_TICKS);
        }
        assertTrue(jams > 5 && jams < 35, "about half: " + jams);
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269425_(), 1); // no source entity: never jams
        assertFalse(p.m_36335_().m_41519_(ModItems.DETERMINATION_EXTRACTOR.get()));
    }

    /** A mob's hit on the player, with no invulnerability frames left over. */
    private static void hitBy(Player p, LivingEntity attacker, float amount) {
        p.f_19802_ = 0;
        p.m_6469_(p.m_269291_().m_269333_(attacker), amount);
    }

    @Test // I16: Commitment Fish worn: the bar grows 1/s in combat; with bar > 80 a lethal hit leaves 1 HP and starts Undying Hero
    void i16_commitmentFishUndyingHero() {
        ServerPlayer p = player(5400);
        wearCurio(p, ModItems.COMMITMENT_FISH.get());
        Zombie z = zombie(p, 2, 0);
        for (int s = 0; s < 85; s++) {
            hitBy(p, z, 0.01F); // keeps the wearer in combat
            Host.tick(20);
        }
        assertTrue(UndyingHeroManager.getBar(p) > 80, "bar " + UndyingHeroManager.getBar(p));
        hitBy(p, z, 1000);
        assertEquals(1.0F, p.m_21223_(), 1e-4);
        assertTrue(UndyingHeroManager.isActive(p));
        assertTrue(told(p, "undying_hero_message"));
    }

    @Test // I22 + I20: Despair Syndrome worn: HP < 10% starts a 60-s collapse (invulnerable); Danmu Jiji used in it
          // starts a Desperate Run, which relieves it with a full heal; without relief the wearer dies with no soul
    void i22_i20_despairSyndromeCollapseAndRelief() {
        ServerPlayer p = player(5420), lost = player(5440);
        for (ServerPlayer sp : List.of(p, lost)) {
            wearCurio(sp, ModItems.DESPAIR_SYNDROME.get());
            sp.m_21153_(sp.m_21233_() * 0.05F);
        }
        Zombie z = zombie(p, 3, 0);
        Host.tick();
        assertTrue(p.m_21023_(ModEffects.DESPAIR_COLLAPSE.get()));
        assertTrue(p.m_20147_());
        assertTrue(told(p, "syndrome_start"));
        hold(p, ModItems.DANMU_JIJI.get()); // no eye needed here
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(DesperateRunManager.isActive(p));
        Host.tick();
        assertFalse(p.m_21023_(ModEffects.DESPAIR_COLLAPSE.get()));
        assertEquals(p.m_21233_(), p.m_21223_(), 1e-4);
        assertTrue(told(p, "syndrome_relieved"));

        Host.tick(60 * 20);
        assertFalse(lost.m_6084_());
        assertEquals(0, lost.m_9236_().m_45976_(HumanSoulEntity.class, lost.m_20191_().m_82400_(4)).size()); // no soul
    }

    @Test // I23: the 100th death grants Despair Syndrome once
    void i23_hundredDeathsGrantDespairSyndrome() {
        ServerPlayer p = player(5460);
        for (int i = 1; i <= 100; i++) {
            p.m_6469_(p.m_269291_().m_287172_(), Float.MAX_VALUE);
            assertFalse(p.m_6084_());
            if (i == 99) assertFalse(told(p, "syndrome_obtained"));
            if (i < 100) p = Host.respawn(p);
        }
        assertTrue(told(p, "syndrome_obtained"));
    }

    @Test // I42: Friend Inside worn: a hit is cancelled, friendship -5, the attacker takes 1..10000 true damage; regrows 1/s
    void i42_friendInsideAbsorbsAndCounters() {
        ServerPlayer p = player(5480);
        wearCurio(p, ModItems.FRIEND_INSIDE.get());
        Host.tick();
        assertEquals(100, FriendManager.getFriendship(p));
        Zombie z = zombie(p, 2, 0);
        float hp = p.m_21223_(), zhp = z.m_21223_();
        hitBy(p, z, 5);
        assertEquals(hp, p.m_21223_());
        assertEquals(95, FriendManager.getFriendship(p));
        assertTrue(z.m_21223_() < zhp || !z.m_6084_());
        Host.tick(40);
        assertTrue(FriendManager.getFriendship(p) >= 96);
    }

    @Test // I43: at 0 friendship the wearer goes berserk, rushing and attacking the nearest living, until full again;
          // taking the item off ends it
    void i43_friendInsideBerserk() {
        ServerPlayer p = player(5500);
        wearCurio(p, ModItems.FRIEND_INSIDE.get());
        Host.tick();
        Zombie z = zombie(p, 6, 0), attacker = zombie(p, 0, 40); // the attacker, out of the rampage's reach, takes the counters
        z.m_21557_(true);
        for (int i = 0; i < 20; i++) hitBy(p, attacker, 1);
        assertEquals(0, FriendManager.getFriendship(p));
        assertTrue(FriendManager.isBerserk(p));
        double before = z.m_20185_() - p.m_20185_();
        Host.tick(10);
        assertTrue(z.m_20185_() - p.m_20185_() < before, "rushes at the zombie");
        Host.tick(100 * 20);
        assertTrue(z.m_21223_() < z.m_21233_() || !z.m_6084_(), "attacked");
        assertFalse(FriendManager.isBerserk(p));
        for (int i = 0; i < 20; i++) hitBy(p, attacker, 1);
        assertTrue(FriendManager.isBerserk(p));
        CuriosApi.getCuriosInventory(p).resolve().get().setEquippedCurio("curio", 0, ItemStack.f_41583_);
        Host.tick();
        assertFalse(FriendManager.isBerserk(p));
    }

    @Test // I34: Don't Underestimate Me: attack x2.5 for 600 t (200-t cd) with the eye; below half HP with 3 monsters near
          // it starts the Slaughter Wave instead
    void i34_dontUnderestimateMeRallies() {
        ServerPlayer p = player(5520);
        hold(p, ModItems.DONT_UNDERESTIMATE_ME.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "requires_judgment_eye"));
        wearEye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        AttributeInstance atk = p.m_21051_(Attributes.f_22281_);
        assertEquals(1.5, atk.m_22111_(DontUnderestimateMeItem.ATTACK_UUID).m_22218_(), 1e-6);
        assertTrue(told(p, "not_underestimated"));
        assertTrue(p.m_36335_().m_41519_(ModItems.DONT_UNDERESTIMATE_ME.get()));
        Host.tick(DontUnderestimateMeItem.DURATION_TICKS);
        assertEquals(null, atk.m_22111_(DontUnderestimateMeItem.ATTACK_UUID));

        ServerPlayer low = player(5540);
        hold(low, ModItems.DONT_UNDERESTIMATE_ME.get());
        for (int i = 0; i < 3; i++) zombie(low, 3, i * 2 - 2).m_21557_(true);
        low.m_21153_(low.m_21233_() * 0.4F);
        Host.use(low, InteractionHand.MAIN_HAND); // no eye needed for the wave
        assertTrue(SlaughterWaveManager.isActive(low));
    }

    @Test // I38: Eternal Prey: THICK_MEAT 1200 t (damage-immune), saturation then hunger drain ending it at 0; kills refill
    void i38_eternalPreyThickMeat() {
        ServerPlayer p = player(5560);
        hold(p, ModItems.ETERNAL_PREY.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(p.m_21023_(ModEffects.THICK_MEAT.get()));
        assertTrue(p.m_36335_().m_41519_(ModItems.ETERNAL_PREY.get()));
        Zombie z = zombie(p, 1, 0);
        float hp = p.m_21223_();
        hitBy(p, z, 6);
        assertEquals(hp, p.m_21223_());
        p.m_36324_().m_38705_(3);
        p.m_36324_().m_38717_(1);
        z.m_21153_(0.5F);
        Host.tick(20);
        assertEquals(0, p.m_36324_().m_38722_(), 1e-6); // saturation drained first
        Host.attack(p, z);
        assertFalse(z.m_6084_());
        int food = p.m_36324_().m_38702_();
        assertEquals(Math.round(z.m_21233_() * 0.25F), food - 3, 1, "kill refill (minus at most one drained point)");
        p.m_36324_().m_38705_(1);
        p.m_36324_().m_38717_(0);
        Host.tick(40);
        assertFalse(p.m_21023_(ModEffects.THICK_MEAT.get()));
    }

    @Test // I40: Final Message dash: the first living touched is dragged under the world and dies, and the user too
    void i40_finalMessageAbyssDash() {
        ServerPlayer p = player(5580);
        hold(p, ModItems.FINAL_MESSAGE.get());
        Zombie z = zombie(p, 0, 5);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "requires_judgment_eye"));
        wearEye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(FinalMessageItem.isDashing(p));
        assertTrue(p.m_36335_().m_41519_(ModItems.FINAL_MESSAGE.get()));
        Host.tick(FinalMessageItem.DASH_TICKS);
        assertFalse(z.m_6084_());
        assertTrue(z.m_20186_() < p.m_9236_().m_141937_());
        assertFalse(p.m_6084_());
    }

    @Test // I31: Dirty Blood: dash, grab the first living touched, 10 punches of 50 (last x2), 400-t cd
    void i31_dirtyBloodGrabAndPunch() {
        ServerPlayer p = player(5600);
        hold(p, ModItems.DIRTY_BLOOD.get());
        Zombie z = zombie(p, 0, 4);
        z.m_21051_(Attributes.f_22276_).m_22100_(1.0E6);
        z.m_21153_(z.m_21233_());
        float hp = z.m_21223_();
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(DirtyBloodManager.isActive(p));
        assertTrue(p.m_36335_().m_41519_(ModItems.DIRTY_BLOOD.get()));
        Host.tick(80);
        assertFalse(DirtyBloodManager.isActive(p));
        assertTrue(hp - z.m_21223_() >= 550, "punched for " + (hp - z.m_21223_()));
    }

    @Test // I2: Artifact with the eye: 60-t fly-in, then HELL_CRUSH (damage-immune) draining max HP 1 per 8 t
    void i2_artifactHellCrush() {
        ServerPlayer p = loner(5700);
        hold(p, ModItems.ARTIFACT.get());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "artifact_needs_eye"));
        wearEye(p);
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "artifact_active"));
        assertFalse(ArtifactItem.isCrushing(p));
        Host.tick(ArtifactItem.ANIM_TICKS);
        assertTrue(ArtifactItem.isCrushing(p));
        assertTrue(told(p, "artifact_activated"));
        float max = p.m_21233_(), hp = p.m_21223_();
        hitBy(p, zombie(p, 2, 0), 5);
        assertEquals(hp, p.m_21223_());
        Host.tick(4 * ArtifactItem.DRAIN_INTERVAL);
        assertEquals(withAdded(max, p, -4), p.m_21233_(), 1e-3);
    }

    @Test // I3: using the Artifact again while crushing detonates: living within 24 take max HP x100, the user dies
    void i3_artifactDetonates() {
        ServerPlayer p = loner(5800);
        hold(p, ModItems.ARTIFACT.get());
        wearEye(p);
        Zombie near = zombie(p, 10, 0), far = zombie(p, 40, 0);
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.tick(ArtifactItem.ANIM_TICKS);
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(told(p, "artifact_detonated"));
        assertFalse(near.m_6084_());
        assertTrue(far.m_6084_());
        assertFalse(p.m_6084_());
    }

    @Test // I4: drained to max HP 1, the Artifact self-destructs: Artifacts gone, 100 dmg within 24, death after 80 t, no soul
    void i4_artifactSelfDestructs() {
        ServerPlayer p = loner(5900);
        hold(p, ModItems.ARTIFACT.get());
        p.m_150109_().m_36054_(new ItemStack(ModItems.ARTIFACT.get()));
        wearEye(p);
        Zombie z = zombie(p, 10, 0);
        z.m_21051_(Attributes.f_22276_).m_22100_(1.0E6);
        z.m_21153_(z.m_21233_());
        float zhp = z.m_21223_();
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.tick(ArtifactItem.ANIM_TICKS);
        int ticks = 0;
        while (!told(p, "artifact_self_destruct") && ticks++ < 400) Host.tick();
        assertTrue(told(p, "artifact_self_destruct"));
        assertEquals(0, count(p, ModItems.ARTIFACT.get()));
        assertEquals(zhp - ArtifactItem.SELF_DESTRUCT_DAMAGE, z.m_21223_(), 1e-3);
        assertTrue(p.m_6084_());
        Host.tick(ArtifactItem.DISSOLVE_TICKS + 1);
        assertFalse(p.m_6084_());
        assertEquals(0, p.m_9236_().m_45976_(HumanSoulEntity.class, p.m_20191_().m_82400_(4)).size());
    }

    private static int souls(Player p) {
        int n = 0;
        for (SoulQuality q : SoulQuality.values()) n += count(p, q.getItem());
        return n;
    }

    @Test // I30: a sneaking permanent god's attack with the Extractor is cancelled, refills it to 100 and makes a soul item
    void i30_godSoulCreation() {
        Game.restart(); // no permanent god yet
        try {
            ServerPlayer p = player(5620);
            p.m_143403_(GameType.CREATIVE);
            hold(p, ModItems.GOD_HEART.get());
            Host.use(p, InteractionHand.MAIN_HAND); // becomes the permanent god
            assertTrue(PermanentGod.isPermanentGod(p));
            ItemStack stack = extractor(p, 0);
            Zombie z = zombie(p, 1, 0);
            float hp = z.m_21223_();
            int souls = souls(p);
            p.m_20260_(true);
            Host.attack(p, z);
            assertEquals(hp, z.m_21223_());
            assertEquals(100, DeterminationHelper.getDetermination(stack));
            assertEquals(souls + 1, souls(p));
            assertTrue(told(p, "god_soul_created"));
        } finally {
            Game.restart(); // and none after
        }
    }

    @Test // I36: the Dual Blade is an iron sword with attack modifier 6: held, it adds 8 to the wielder's attack (9 with the fist's 1)
          // and its -2.2 to his attack speed (4.0 to 1.8)
    void i36_dualBladeIsANineDamageSword() {
        ServerPlayer p = player(5640);
        double[] attack = new double[2], speed = new double[2];
        for (int i = 0; i < 2; i++) {
            p.m_21008_(InteractionHand.MAIN_HAND, i == 0 ? ItemStack.f_41583_ : new ItemStack(ModItems.DUAL_BLADE.get()));
            Host.tick(); // the held weapon's damage is applied on the tick
            attack[i] = p.m_21133_(Attributes.f_22281_);
            speed[i] = p.m_21133_(Attributes.f_22283_);
        }
        assertEquals(8.0, (attack[1] - attack[0]) / perPoint(p.m_21051_(Attributes.f_22281_)), 1e-6);
        assertEquals(-2.2, (speed[1] - speed[0]) / perPoint(p.m_21051_(Attributes.f_22283_)), 1e-6);
    }

    @Test // I11: killing a boss inside one's Dark World drops the Chai-Chai Arm; holding the Arm adds the Half,
          // holding the Half adds Jarona
    void i11_darkWorldBossKillGrantChain() {
        ServerPlayer p = player(5700);
        p.m_6034_(5700.5, 64, 800.5);
        BlockPos floor = p.m_20183_().m_7495_();
        p.m_9236_().m_46597_(floor, Blocks.f_50735_.m_49966_());
        hold(p, ModItems.KIRISAKI_KNIFE.get());
        Host.useOn(p, InteractionHand.MAIN_HAND, floor, Direction.UP);
        Host.tick(41);
        assertTrue(DarkWorldManager.isActive(p));
        for (Item held : List.of(ModItems.KIRISAKI_KNIFE.get(), ModItems.CHAI_CHAI_ARM.get(), ModItems.CHAI_CHAI_HALF.get())) {
            hold(p, held);
            Zombie boss = zombie(p, 1, 0);
            boss.m_21051_(Attributes.f_22276_).m_22100_(200); // max HP >= 100: a boss
            boss.m_21153_(0.5F);
            Host.tick(20);
            Host.attack(p, boss);
            assertFalse(boss.m_6084_());
            assertEquals(1, dropped(boss, ModItems.CHAI_CHAI_ARM.get()));
            assertEquals(held == ModItems.CHAI_CHAI_ARM.get() ? 1 : 0, dropped(boss, ModItems.CHAI_CHAI_HALF.get()));
            assertEquals(held == ModItems.CHAI_CHAI_HALF.get() ? 1 : 0, dropped(boss, ModItems.JARONA.get()));
            for (ItemEntity e : p.m_9236_().m_45976_(ItemEntity.class, boss.m_20191_().m_82400_(3))) e.m_146870_();
        }
    }

    /** A plain test type for the vanilla mobs the stand-in cannot spawn (a fish, a warden); living defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends Entity> EntityType<T> plainType(MobCategory category) {
        return (EntityType) new EntityType<>(null, category, EntityDimensions.m_20395_(0.6F, 0.6F), false, 8, 3);
    }

    private static <T extends LivingEntity> T spawnAt(Player near, T mob, double maxHealth) {
        mob.m_6034_(near.m_20185_() + 1, near.m_20186_(), near.m_20189_());
        near.m_9236_().m_7967_(mob);
        mob.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        mob.m_21153_(0.5F);
        return mob;
    }

    @Test // I17: a player-killed fish with max HP > 100 drops the Commitment Fish (+ message); a small one does not
    void i17_bigFishDropsCommitmentFish() {
        ServerPlayer p = player(5660);
        EntityType<AbstractFish> fishType = plainType(MobCategory.WATER_CREATURE);
        for (double max : new double[] {20, 200}) {
            AbstractFish fish = spawnAt(p, new AbstractFish(fishType, p.m_9236_()) {}, max);
            Host.tick(20);
            Host.attack(p, fish);
            assertFalse(fish.m_6084_());
            assertEquals(max > 100 ? 1 : 0, dropped(fish, ModItems.COMMITMENT_FISH.get()));
            for (ItemEntity e : p.m_9236_().m_45976_(ItemEntity.class, fish.m_20191_().m_82400_(3))) e.m_146870_();
        }
        assertTrue(told(p, "commitment_fish_obtained"));
    }

    @Test // I32: the 10th Warden killed by the player holding Hardstone grants Dirty Blood once
    void i32_tenWardensGrantDirtyBlood() {
        ServerPlayer p = player(5680);
        EntityType<Warden> wardenType = plainType(MobCategory.MONSTER);
        for (int i = 1; i <= 10; i++) {
            hold(p, ModItems.HARDSTONE.get());
            Warden w = spawnAt(p, new Warden(wardenType, p.m_9236_()), 20);
            Host.tick(20);
            Host.attack(p, w);
            assertFalse(w.m_6084_());
            assertEquals(i == 10, told(p, "dirty_blood_obtained"));
        }
        assertEquals(1, count(p, ModItems.DIRTY_BLOOD.get()));
    }

    @Test // I41: the 10th death by falling out of the world gives the Final Message once
    void i41_tenVoidDeathsGiveFinalMessage() {
        ServerPlayer p = player(5720);
        for (int i = 1; i <= 10; i++) {
            p.m_6034_(5720.5, -200, 10.5); // fallen out of the world: the void hurts each tick below y -128
            for (int t = 0; t < 400 && p.m_6084_(); t++) Host.tick();
            assertFalse(p.m_6084_());
            assertEquals(i == 10, told(p, "final_message_obtained"));
            if (i < 10) p = Host.respawn(p);
        }
        assertEquals(1, count(p, ModItems.FINAL_MESSAGE.get()) + dropped(p, ModItems.FINAL_MESSAGE.get()));
    }

    @Test // I39: the first lethal starvation hit of a life grants Eternal Prey; a non-lethal one does not
    void i39_starvationGrantsEternalPrey() {
        ServerPlayer p = player(5740);
        Host.server().m_7835_(Difficulty.HARD, false); // only on Hard does an empty food bar starve to death
        try {
            p.m_36324_().m_38705_(0);
            Host.tick(80);
            assertTrue(p.m_21223_() < p.m_21233_(), "starved once");
            assertFalse(told(p, "eternal_prey_granted"));
            p.m_21153_(1);
            Host.tick(160); // a soul quality that softens hits leaves a sliver for the next one
            assertTrue(told(p, "eternal_prey_granted"));
            assertEquals(1, count(p, ModItems.ETERNAL_PREY.get()) + dropped(p, ModItems.ETERNAL_PREY.get()));
        } finally {
            Host.server().m_7835_(Difficulty.NORMAL, false);
        }
    }

    @Test // I37: the recipe's 8 items around any #souls item craft a Durian Blessing (stack 16); no soul, nothing
    void i37_craftDurianBlessingAroundASoul() {
        ServerPlayer p = player(5760);
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < 9; i++) grid[i] = new ItemStack(Items.f_42791_, 2);
        grid[4] = new ItemStack(ModItems.MONSTER_SOUL.get());
        ItemStack made = Host.craft(p, grid);
        assertEquals(ModItems.DURIAN_BLESSING.get(), made.m_41720_());
        assertEquals(16, made.m_41741_());
        assertEquals(1, count(p, ModItems.DURIAN_BLESSING.get()));
        assertTrue(grid[4].m_41619_());
        assertEquals(1, grid[0].m_41613_()); // one of each used
        grid[4] = new ItemStack(ModItems.DURIAN_BLESSING.get()); // not a soul
        assertTrue(Host.craft(p, grid).m_41619_());
        grid[4] = ItemStack.f_41583_;
        assertTrue(Host.craft(p, grid).m_41619_());
        assertEquals(1, grid[0].m_41613_());
        assertEquals(1, count(p, ModItems.DURIAN_BLESSING.get()));
    }
}
