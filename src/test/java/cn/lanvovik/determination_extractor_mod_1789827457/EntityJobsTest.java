package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.*;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.standin.Host;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.PlayerSoulItem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import static cn.lanvovik.determination_extractor_mod_1789827457.BossJobsTest.*;

import org.junit.jupiter.api.Test;

/** E26-E36: blasters, clones, meals, pickups, decoys, souls, bones, followers, boss bars. Area x 8480..8999, z 0..99 (E1-E25: BossJobsTest, x 8000..8479). */
class EntityJobsTest extends LoggedOutAfterEach {
    @Test // E28: the McD Order's Maibaodang, eaten by another player over 30 t: the eater is filled up, the owner flies into McD rage
    void e28_maibaodangEatenByAnotherEnragesTheOwner() {
        ServerPlayer owner = playerAt(8480, 0), eater = playerAt(8482, 0);
        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MCD_ORDER.get()));
        Host.use(owner, InteractionHand.MAIN_HAND);
        MaibaodangEntity meal = near(owner, MaibaodangEntity.class, 4).get(0);
        assertEquals(50.0F, meal.m_21233_());
        eater.m_21153_(2.0F);
        eater.m_36324_().m_38705_(3);
        Host.interact(eater, InteractionHand.MAIN_HAND, meal);
        Host.tick(29);
        assertFalse(meal.m_213877_());
        Host.tick(2);
        assertTrue(meal.m_213877_());
        assertEquals(eater.m_21233_(), eater.m_21223_());
        assertEquals(20, eater.m_36324_().m_38702_());
        assertTrue(owner.m_21023_(ModEffects.MCD_RAGE.get()));
        assertFalse(eater.m_21023_(ModEffects.MCD_RAGE.get()));
    }

    @Test // E29: the Blue Pickup item spawns an owned pickup with the player aboard; it shrugs off ordinary damage
    void e29_bluePickupCarriesItsOwner() {
        ServerPlayer p = playerAt(8500, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLUE_PICKUP.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        BluePickupEntity pickup = near(p, BluePickupEntity.class, 4).get(0);
        assertSame(pickup, p.m_20202_());
        assertEquals(p.m_20148_(), pickup.getOwnerUUID());
        float hp = pickup.m_21223_();
        pickup.m_6469_(p.m_269291_().m_269264_(), 50.0F);
        assertEquals(hp, pickup.m_21223_());
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(said(p, "blue_pickup_exists"));
        Host.tick(5);
        assertSame(pickup, p.m_20202_());
        p.m_8127_();  // gets out
        Host.tick(2);
        assertTrue(pickup.m_213877_());
        assertTrue(p.m_36335_().m_41519_(ModItems.BLUE_PICKUP.get()));
    }

    @Test // E30: SP ULB leaves an immobile decoy of its owner that refuses all damage
    void e30_spUlbDecoyTakesNoDamage() {
        ServerPlayer p = playerAt(8520, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SP_ULB.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        SpUlbDecoyEntity decoy = near(p, SpUlbDecoyEntity.class, 4).get(0);
        assertEquals(p.m_20148_(), decoy.getOwnerUUID());
        float hp = decoy.m_21223_();
        assertFalse(decoy.m_6469_(p.m_269291_().m_287172_(), 1.0E9F));
        assertEquals(hp, decoy.m_21223_());
        Host.use(p, InteractionHand.MAIN_HAND);  // ends the invisibility
    }

    @Test // E32: a Monster Soul (from Sans) is taken by a bare-hand click into the inventory
    void e32_monsterSoulIsCollectedBareHanded() {
        ServerPlayer p = playerAt(8540, 0);
        SansBossEntity s = summonSans(p, false, 1);
        try {
            Host.attack(p, s);
            Host.tick(121);
            // where Sans dissolved: he may have teleported away from the player
            MonsterSoulEntity soul = s.m_9236_().m_45976_(MonsterSoulEntity.class, s.m_20191_().m_82400_(8)).get(0);
            ItemStack taken = soul.m_32055_().m_41777_();
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);  // bare hand (no welcome book)
            Host.interact(p, InteractionHand.MAIN_HAND, soul);
            assertTrue(soul.m_213877_());
            assertTrue(said(p, "soul_collected"));
            assertTrue(p.m_150109_().m_36063_(taken));
        } finally {
            restoreSans(s);
        }
    }

    @Test // E33: a Bone shot by a Judgment-Eye wearer pierces a zombie: damage credited to the shooter, plus KR
    void e33_boneProjectileFromAnEyeWearer() {
        ServerPlayer p = playerAt(8560, 0);
        p.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        Zombie zombie = zombieAt(p, 8560.5, 4.5);
        p.m_146922_(0.0F);  // facing +z
        p.m_146926_(10.0F);
        float hp = zombie.m_21223_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BONE.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(tickUntil(() -> zombie.m_21223_() < hp, 20), "hit");
        assertSame(p, zombie.m_21188_());
        assertTrue(zombie.m_21023_(ModEffects.KR.get()));
        zombie.m_146870_();
    }

    @Test // E36: a boss's bar is shown to players within 64 in its level, and no one farther
    void e36_bossBarShowsToNearbyPlayers() throws ReflectiveOperationException {
        ServerPlayer p = playerAt(8580, 0), far = playerAt(8580, 100);
        PapyrusEntity papyrus = egg(p, ModItems.PAPYRUS_SPAWN_EGG.get(), PapyrusEntity.class, 8584, 0);
        java.lang.reflect.Field f = PapyrusEntity.class.getDeclaredField("bossBar");
        f.setAccessible(true);
        net.minecraft.server.level.ServerBossEvent bar = (net.minecraft.server.level.ServerBossEvent) f.get(papyrus);
        Host.tick();
        assertTrue(bar.m_8324_().contains(p));
        assertFalse(bar.m_8324_().contains(far));
        papyrus.m_146870_();
    }


    @Test // E31: a dying player leaves a Human Soul 0.5 above the spot; a bare hand collects it; an offline owner's soul shatters
    void e31_humanSoulLeftOnDeath() {
        ServerPlayer p = playerAt(8600, 0), friend = playerAt(8602, 0), other = playerAt(8600, 10);
        p.m_6074_();
        assertFalse(p.m_6084_());
        HumanSoulEntity soul = near(friend, HumanSoulEntity.class, 6).get(0);
        assertEquals(p.m_20148_(), soul.getOwnerUUID());
        assertEquals(64.5, soul.m_20186_(), 1e-6);
        friend.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);  // bare hand (no welcome book)
        Host.interact(friend, InteractionHand.MAIN_HAND, soul);
        assertTrue(soul.m_213877_());
        assertTrue(friend.m_150109_().m_36063_(soul.getQuality().createStack()));
        // With the inventory full the off hand still collects, and the soul drops at his feet.
        ServerPlayer late = playerAt(8600, -10);
        late.m_6074_();
        HumanSoulEntity second = near(late, HumanSoulEntity.class, 2).get(0);
        for (int i = 0; i < friend.m_150109_().f_35974_.size(); i++) friend.m_150109_().f_35974_.set(i, new ItemStack(Items.f_42500_, 64));
        Host.interact(friend, InteractionHand.OFF_HAND, second);
        assertTrue(second.m_213877_());
        assertTrue(near(friend, ItemEntity.class, 2).stream().anyMatch(e -> e.m_32055_().m_41720_() == second.getQuality().createStack().m_41720_()));

        other.m_6074_();
        HumanSoulEntity orphan = near(friend, HumanSoulEntity.class, 16).get(0);
        Host.logout(other);
        Host.tick();
        assertTrue(orphan.m_213877_(), "owner offline: shattered");
    }

    /** A zombie spared by five Branch strikes of a player holding a SAVE: his follower. */
    private static Zombie follower(ServerPlayer p, double x, double z) {
        p.m_150109_().m_36054_(new ItemStack(ModItems.SAVE.get()));
        Zombie zombie = zombieAt(p, x, z);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        for (int i = 0; i < 5; i++) Host.attack(p, zombie);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return zombie;
    }

    @Test // E34: a mob spared by a SAVE holder becomes his follower at full HP and defends him against an attacker
    void e34_sparedMobFollowsAndDefends() {
        ServerPlayer p = playerAt(8620, 0);
        Zombie zombie = follower(p, 8622.5, 0.5);
        assertTrue(zombie.m_6084_());
        assertEquals(p.m_20149_(), zombie.getPersistentData().m_128461_("dex_owner"));
        assertEquals(zombie.m_21233_(), zombie.m_21223_());
        assertTrue(said(p, "save_follower"));
        Zombie foe = zombieAt(p, 8620.5, 5.5);
        p.m_6469_(p.m_269291_().m_269333_(foe), 1.0F);
        assertTrue(tickUntil(() -> zombie.m_5448_() == foe, 60));
        zombie.m_146870_();
        foe.m_146870_();
    }

    @Test // E35: a summon can neither target nor hurt its owner
    void e35_summonSparesItsOwner() {
        ServerPlayer p = playerAt(8640, 0);
        Zombie zombie = follower(p, 8642.5, 0.5);
        zombie.m_6710_(p);
        assertNull(zombie.m_5448_());
        float hp = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269333_(zombie), 5.0F);
        assertEquals(hp, p.m_21223_());
        zombie.m_146870_();
    }

    @Test // E27: Time Paradox (eye worn) makes a clone beside its owner with his gear and stats that repeats his melee hits; gone when he logs out
    void e27_timeParadoxCloneMirrorsItsOwner() {
        ServerPlayer p = playerAt(8660, 0);
        p.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(ModItems.JUDGMENT_EYE.get()));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIME_PARADOX.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        TimeParadoxCloneEntity clone = near(p, TimeParadoxCloneEntity.class, 4).get(0);
        assertEquals(1.4, Math.sqrt(clone.m_20280_(p)), 1e-6);
        assertSame(ModItems.JUDGMENT_EYE.get(), clone.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD).m_41720_());
        assertEquals(p.m_21233_(), clone.m_21051_(Attributes.f_22276_).m_22115_(), 1e-4, "copied (its mob level adds on top)");
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Zombie zombie = zombieAt(p, 8661.5, 0.5);
        List<Entity> attackers = new java.util.ArrayList<>();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false,
                net.minecraftforge.event.entity.living.LivingAttackEvent.class,
                e -> { if (e.getEntity() == zombie) attackers.add(e.getSource().m_7639_()); });
        Host.attack(p, zombie);
        assertTrue(attackers.contains(p) && attackers.contains(clone), "the clone repeats the hit: " + attackers);
        Host.logout(p);
        Host.tick();
        assertTrue(clone.m_213877_());
        zombie.m_146870_();
    }

    @Test // E26: Super Void (two souls sacrificed) brings two invulnerable decorative Guardian Blasters that hover beside the owner and go with the effect
    void e26_superVoidGuardianBlasters() {
        ServerPlayer p = playerAt(8680, 0);
        for (SoulQuality q : List.of(SoulQuality.DETERMINATION, SoulQuality.KINDNESS))
            p.m_9236_().m_7967_(new ItemEntity(p.m_9236_(), p.m_20185_() + 1, 64, p.m_20189_(), q.createStack()));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUPER_VOID.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        assertTrue(p.m_21023_(ModEffects.SUPER_VOID.get()));
        Host.tick(20);
        List<GuardianBlasterEntity> blasters = near(p, GuardianBlasterEntity.class, 8);
        assertEquals(2, blasters.size());
        for (GuardianBlasterEntity b : blasters) {
            assertTrue(b.isDecorative() && b.m_6673_(p.m_269291_().m_269264_()));
            assertEquals(1.6, b.m_20186_() - p.m_20186_(), 0.05);
            assertEquals(1.8, Math.hypot(b.m_20185_() - p.m_20185_(), b.m_20189_() - p.m_20189_()), 0.05);
        }
        p.m_21195_(ModEffects.SUPER_VOID.get());
        Host.tick();
        assertTrue(blasters.stream().allMatch(Entity::m_213877_));
    }
}
