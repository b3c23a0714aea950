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
import net.minecraft.world.entity.animal.Sheep;

import org.junit.jupiter.api.Test;

/** E1-E25: the bosses Sans, Frisk, Chara, Pink, Toriel, Asgore, Papyrus. Area x 8000..8479, z 0..99. The helpers serve EntityJobsTest too. */
class BossJobsTest extends LoggedOutAfterEach {
    /** Ticks until the condition holds (true) or max ticks pass (false). */
    static boolean tickUntil(java.util.function.BooleanSupplier condition, int max) {
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) return true;
            Host.tick();
        }
        return condition.getAsBoolean();
    }

    static <T extends Entity> List<T> near(ServerPlayer p, Class<T> type, double r) {
        return p.m_9236_().m_45976_(type, new AABB(p.m_20183_()).m_82400_(r));
    }

    static boolean said(ServerPlayer p, String text) {
        return p.messages.stream().anyMatch(m -> m.text().getString().contains(text));
    }

    /** Summons Sans with a skull on two bone blocks 3 south of the player (config values pinned first), past the intro. */
    static SansBossEntity summonSans(ServerPlayer p, boolean friend, double staminaMax) {
        ModConfig.set("sans.friendFormPercent", friend ? 100 : 0);
        ModConfig.set("sans.dodgePercent", 0);
        ModConfig.set("sans.staminaMax", staminaMax);
        BlockPos skull = p.m_20183_().m_7918_(0, 2, 3);
        Host.place(p, skull.m_6625_(2), Blocks.f_50453_.m_49966_());
        Host.place(p, skull.m_7495_(), Blocks.f_50453_.m_49966_());
        Host.place(p, skull, Blocks.f_50310_.m_49966_());
        Host.tick(1);
        // taken at the start of the intro: he may teleport out of reach of the search during it
        SansBossEntity sans = near(p, SansBossEntity.class, 16).get(0);
        Host.tick(160);
        return sans;
    }

    static void restoreSans(SansBossEntity s) {
        ModConfig.set("sans.friendFormPercent", 10);
        ModConfig.set("sans.dodgePercent", 50);
        ModConfig.set("sans.staminaMax", 400);
        if (s != null) s.m_146870_();
    }

    /** Uses a spawn egg on the top face of the block under (x, z) of the player's height; returns the one mob it spawned. */
    static <T extends Entity> T egg(ServerPlayer p, net.minecraft.world.item.Item egg, Class<T> type, int x, int z) {
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(egg));
        Host.useOn(p, InteractionHand.MAIN_HAND, new BlockPos(x, 63, z), net.minecraft.core.Direction.UP);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        List<T> found = p.m_9236_().m_45976_(type, new AABB(x - 1, 63, z - 1, x + 2, 66, z + 2));
        assertEquals(1, found.size());
        return found.get(0);
    }

    static Zombie zombieAt(ServerPlayer p, double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(p.m_9236_());
        zombie.m_6034_(x, 64, z);
        p.m_9236_().m_7967_(zombie);
        return zombie;
    }

    /** Summons Chara: a Determination soul used on the summoning block 3 south of the player. */
    static CharaBossEntity summonChara(ServerPlayer p) {
        BlockPos block = p.m_20183_().m_7918_(0, -1, 3);
        p.m_9236_().m_46597_(block, Blocks.f_50135_.m_49966_());
        p.m_21008_(InteractionHand.MAIN_HAND, SoulQuality.DETERMINATION.createStack());
        Host.useOn(p, InteractionHand.MAIN_HAND, block, net.minecraft.core.Direction.UP);
        return near(p, CharaBossEntity.class, 16).get(0);
    }

    /** Stone at y 63 around the player (the world is air by default). */
    static void floor(ServerPlayer p, int r) {
        BlockPos c = p.m_20183_();
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                p.m_9236_().m_46597_(new BlockPos(c.m_123341_() + dx, 63, c.m_123343_() + dz), Blocks.f_50735_.m_49966_());
    }

    static AsgoreEntity asgore(ServerPlayer p, int x) {
        LoveSystem.setLevel(p, 5);  // LV 1: mobs give up on him
        return egg(p, ModItems.ASGORE_SPAWN_EGG.get(), AsgoreEntity.class, x + 6, 0);
    }

    @Test // E1: a skull on two bone blocks summons Sans 4 east, invulnerable through the 160-t intro with 4 lines
    void e1_skullOnBonesSummonsSans() {
        ServerPlayer p = playerAt(8000, 0);
        double old = ModConfig.get(10, "sans.friendFormPercent");
        ModConfig.set("sans.friendFormPercent", 0);
        try {
            BlockPos skull = new BlockPos(8000, 66, 3);
            Host.place(p, skull.m_6625_(2), Blocks.f_50453_.m_49966_());
            Host.place(p, skull.m_7495_(), Blocks.f_50453_.m_49966_());
            Host.place(p, skull, Blocks.f_50310_.m_49966_());
            Host.tick();
            List<SansBossEntity> sans = near(p, SansBossEntity.class, 16);
            assertEquals(1, sans.size());
            SansBossEntity s = sans.get(0);
            assertEquals(8004.5, s.m_20185_(), 1e-6);
            assertFalse(s.isFriendForm());
            assertTrue(p.m_9236_().m_8055_(skull).m_60795_() && p.m_9236_().m_8055_(skull.m_7495_()).m_60795_());
            assertTrue(said(p, "sans_summoned"));
            assertFalse(s.m_6469_(p.m_269291_().m_269075_(p), 5.0F), "invulnerable in the intro");
            Host.tick(160);
            assertTrue(said(p, "*Should be burning in hell!") && said(p, "*It's a beautiful day outside."));
            assertTrue(p.m_21023_(MobEffects.f_19610_));
            s.m_146870_();
        } finally {
            ModConfig.set("sans.friendFormPercent", old);
        }
    }

    @Test // E2: hits on Sans drain stamina, never his 1 HP; he turns on the hitter with true-damage eye attacks and KR
    void e2_sansTakesHitsOnStaminaAndStrikesBack() {
        ServerPlayer p = playerAt(8020, 0);
        SansBossEntity s = summonSans(p, false, 400);
        try {
            // (at LOVE 1 every mob gives up on the player: MFE.applyLoveBehaviour)
            cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem.setLevel(p, 5);
            Host.attack(p, s);
            assertEquals(1.0F, s.m_21223_());
            assertTrue(s.m_6084_());
            float before = p.m_21223_();
            Host.tick(24);
            assertSame(p, s.m_5448_());
            assertTrue(p.m_21223_() < before);
            assertTrue(p.m_21023_(cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects.KR.get()));
        } finally {
            restoreSans(s);
        }
    }

    @Test // E3: stamina at 0 -> 120-t dissolve, then a Monster Soul; the killer gains 20 LOVE LV
    void e3_sansDissolvesIntoAMonsterSoul() {
        ServerPlayer p = playerAt(8040, 0);
        SansBossEntity s = summonSans(p, false, 1);
        List<MonsterSoulEntity> before = near(p, MonsterSoulEntity.class, 16);  // souls left by the Sans tests beside
        try {
            Host.attack(p, s);
            assertTrue(said(p, "sans_leveled"));
            assertEquals(20, cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem.getLevel(p));
            Host.tick(119);
            assertFalse(s.m_213877_());
            Host.tick(2);
            assertTrue(s.m_213877_());
            List<MonsterSoulEntity> souls = near(p, MonsterSoulEntity.class, 16);
            souls.removeAll(before);
            assertEquals(1, souls.size());
            assertEquals("determination_extractor_mod_1789827457:sans",
                    souls.get(0).m_32055_().m_41783_().m_128461_("monster_type"));
        } finally {
            restoreSans(s);
        }
    }

    @Test // E4: Friend Form Sans shrouds creatures within 32 in endless Darkness and attacks players with true damage
    void e4_friendFormSansDarkensAndAttacksEveryone() {
        ServerPlayer p = playerAt(8060, 0);
        SansBossEntity s = summonSans(p, true, 400);
        try {
            assertTrue(s.isFriendForm());
            assertTrue(said(p, "\u4ee5\u6b64\u593a\u53d6\u771f\u6b63\u7684\u81ea\u7531\uff01"));
            net.minecraft.world.entity.monster.Zombie z = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(p.m_9236_());
            z.m_6034_(8070, 64, 10);
            p.m_9236_().m_7967_(z);
            float before = p.m_21223_();
            Host.tick(24);
            assertTrue(z.m_21124_(MobEffects.f_216964_).m_267577_());
            assertTrue(p.m_21223_() < before);
            s.m_146870_();
            assertFalse(z.m_21023_(MobEffects.f_216964_), "lifted when Sans goes");
        } finally {
            restoreSans(s);
        }
    }

    @Test // E5: a Branch strike by a LOVE > 19 player makes Sans betray: the player is held still
    void e5_branchStrikeByHighLoveBetraysSans() {
        ServerPlayer p = playerAt(8080, 0);
        SansBossEntity s = summonSans(p, false, 400);
        try {
            cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem.setLevel(p, 20);
            p.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND,
                    new net.minecraft.world.item.ItemStack(cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems.BRANCH.get()));
            p.m_6034_(s.m_20185_() + 8, s.m_20186_(), s.m_20189_());  // out of his throwing range
            Host.attack(p, s);
            assertTrue(said(p, "sans_betray"));
            assertSame(p, s.m_5448_());
            p.m_20334_(1, 1, 1);
            Host.tick();
            assertEquals(0.0, p.m_20184_().m_82553_(), 1e-9);
            Host.tick(80);
            p.m_20334_(1, 0, 0);
            Host.tick();
            assertFalse(p.getPersistentData().m_128441_("dex_sans_betray_freeze"));
        } finally {
            restoreSans(s);
        }
    }

    @Test // E6: Frisk carries a Branch, takes at most 2 per hit, regenerates, and beams mercy at a Monster she hunts
    void e6_friskCapsHitsAndBeamsMercyAtMonsters() {
        ServerPlayer p = playerAt(8100, 0);
        FriskEntity frisk = egg(p, ModItems.FRISK_SPAWN_EGG.get(), FriskEntity.class, 8100, 5);
        assertSame(ModItems.BRANCH.get(), frisk.m_21205_().m_41720_());
        assertEquals(20.0F, frisk.m_21233_());
        p.m_21051_(Attributes.f_22281_).m_22100_(30.0);
        Host.attack(p, frisk);
        assertEquals(18.0F, frisk.m_21223_());
        Zombie zombie = zombieAt(p, 8110.5, 18.5);  // beyond 7
        Host.tick(60);
        assertSame(zombie, frisk.m_5448_());
        assertTrue(MercyManager.getMercy(zombie) >= 5, "heart beam");
        assertTrue(frisk.m_21223_() > 18.0F, "regenerates 1 HP a second");
        frisk.m_146870_();
        zombie.m_146870_();
    }

    @Test // E7: a lethal hit on Frisk is undone (save point / revive) and environmental damage is refused; a god's kill drops her soul
    void e7_friskSurvivesLethalHitsUnlessAGodKillsHer() {
        ServerPlayer p = playerAt(8120, 0);
        FriskEntity frisk = egg(p, ModItems.FRISK_SPAWN_EGG.get(), FriskEntity.class, 8120, 5);
        Host.tick();
        frisk.m_21153_(1.0F);
        Host.attack(p, frisk);
        assertTrue(frisk.m_6084_());
        assertEquals(frisk.m_21233_(), frisk.m_21223_());
        assertFalse(frisk.m_6469_(frisk.m_269291_().m_269549_(), 5.0F), "no fire damage");
        Host.tick(25);
        frisk.m_21153_(1.0F);
        p.m_7292_(new MobEffectInstance(ModEffects.GOD.get(), 200, 0));
        Host.attack(p, frisk);
        assertFalse(frisk.m_6084_());
        assertTrue(near(p, ItemEntity.class, 16).stream().anyMatch(i -> i.m_32055_().m_41720_()
                == ModItems.SOUL_ITEMS.get(SoulQuality.DETERMINATION).get()));
        p.m_21195_(ModEffects.GOD.get());
    }

    @Test // E8: Frisk throws a homing pie at a hurt Monster she fights: full heal and +20 mercy
    void e8_friskPieHealsAndAddsMercy() {
        ServerPlayer p = playerAt(8140, 0);
        FriskEntity frisk = egg(p, ModItems.FRISK_SPAWN_EGG.get(), FriskEntity.class, 8140, 5);
        Zombie zombie = zombieAt(p, 8144.5, 5.5);
        zombie.m_21153_(zombie.m_21233_() / 2);
        Host.tick(100);
        assertSame(zombie, frisk.m_5448_());
        Host.tick(20);
        assertEquals(zombie.m_21233_(), zombie.m_21223_());
        assertTrue(MercyManager.getMercy(zombie) >= 20);
        frisk.m_146870_();
        zombie.m_146870_();
    }

    @Test // E9: a Determination soul on the summoning block brings Chara (True Blade, Heart Pendant, 99 HP); hits capped at 10
    void e9_determinationSoulSummonsChara() {
        ServerPlayer p = playerAt(8160, 0);
        CharaBossEntity chara = summonChara(p);
        assertTrue(p.m_21205_().m_41619_(), "the soul is used");
        assertTrue(said(p, "chara_summoned"));
        assertSame(ModItems.TRUE_BLADE.get(), chara.m_21205_().m_41720_());
        assertSame(ModItems.HEART_PENDANT.get(), chara.m_6844_(net.minecraft.world.entity.EquipmentSlot.CHEST).m_41720_());
        assertEquals(99.0F, chara.m_21233_());
        p.m_21051_(Attributes.f_22281_).m_22100_(30.0);
        Host.attack(p, chara);
        assertEquals(99.0F, chara.m_21223_(), "untouchable in the intro");
        Host.tick(141);
        Host.attack(p, chara);
        assertEquals(84.0F, chara.m_21223_(), "45 capped to 10, then x1.5 for a LV 1 attacker (LoveSystem)");
        // Weak hits refused while she is immune do not renew it: one lands once it runs low.
        p.m_21051_(Attributes.f_22281_).m_22100_(1.0);
        p.m_21051_(Attributes.f_22276_).m_22100_(10000.0);  // outlives her blows meanwhile
        p.m_21153_(10000.0F);
        float lowest = chara.m_21223_();
        for (int i = 0; i < CharaBossEntity.INVULN_TICKS; i++) {
            Host.tick();
            Host.attack(p, chara);
            lowest = Math.min(lowest, chara.m_21223_());
        }
        assertTrue(lowest < 84.0F);
        chara.m_146870_();
    }

    @Test // E10: Chara killed (by a god: no revive) takes every player within 16 with her and drops 3 souls
    void e10_charaDeathTakesBystandersAndDropsSouls() {
        ServerPlayer p = playerAt(8180, 0);
        ServerPlayer bystander = playerAt(8182, 0);
        CharaBossEntity chara = summonChara(p);
        Host.tick(141);
        chara.m_21153_(1.0F);
        p.m_7292_(new MobEffectInstance(ModEffects.GOD.get(), 200, 0));
        List<ItemEntity> before = near(p, ItemEntity.class, 16);  // items drifting in from other tests don't count
        Host.attack(p, chara);
        assertFalse(chara.m_6084_());
        assertFalse(bystander.m_6084_());
        // the two players' own Human Souls (their lethal hits) lie where they stood, which Chara may have walked to
        long souls = near(p, ItemEntity.class, 16).stream()
                .filter(i -> !before.contains(i) && !(i instanceof HumanSoulEntity) && i.m_20182_().m_82557_(chara.m_20182_()) < 1.0 && i.m_32055_().m_41720_() instanceof cn.lanvovik.determination_extractor_mod_1789827457.item.PlayerSoulItem).count();
        assertEquals(3, souls);
        p.m_21195_(ModEffects.GOD.get());
    }

    @Test // E10: five Branch strikes spare Chara: she vanishes and the striker gets a SAVE
    void e10_branchSparesChara() {
        ServerPlayer p = playerAt(8200, 0);
        CharaBossEntity chara = summonChara(p);
        Host.tick(141);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        for (int i = 0; i < 5; i++) Host.attack(p, chara);
        assertTrue(chara.m_213877_());
        assertTrue(cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager.hasSave(p));
    }

    @Test // E11: taming a cat in a cherry grove brings Pink: 120-t intro, then bombs at the tamer; physical hits do nothing; death drops the Cat Staff
    void e11_tamingACatInCherryGroveSummonsPink() {
        ServerPlayer p = playerAt(8220, 0);
        cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem.setLevel(p, 5);  // LV 1: mobs give up on him
        floor(p, 12);
        ServerLevel level = (ServerLevel) p.m_9236_();
        var old = level.biome;
        level.biome = net.minecraft.world.level.biome.Biomes.f_271432_;
        PinkEntity pink;
        try {
            net.minecraft.world.entity.animal.Cat cat = EntityType.f_20553_.m_20615_(level);
            cat.m_6034_(8221, 64, 1);
            level.m_7967_(cat);
            Host.tame(p, cat);
            pink = near(p, PinkEntity.class, 16).get(0);
        } finally {
            level.biome = old;
        }
        assertTrue(said(p, "pink_summoned"));
        assertEquals(300.0, pink.m_21051_(Attributes.f_22276_).m_22115_(), "base (the mob level scales the rest)");
        Host.tick(120);
        assertSame(p, pink.m_5448_());
        Host.tick(30);
        assertEquals(3, near(p, PinkBombEntity.class, 32).size());
        p.m_21051_(Attributes.f_22281_).m_22100_(30.0);
        Host.attack(p, pink);
        assertEquals(pink.m_21233_(), pink.m_21223_(), "physical damage is refused");
        pink.m_6469_(level.m_269111_().m_269425_(), 1000.0F);
        assertFalse(pink.m_6084_());
        assertTrue(near(p, ItemEntity.class, 32).stream().anyMatch(i -> i.m_32055_().m_41720_() == ModItems.CAT_STAFF.get()));
    }

    @Test // E12: a small Cat Staff bomb sticks to the ground and 20 t later hits living things in a plus of arm 5, never its thrower
    void e12_smallBombBlastsAPlus() {
        ServerPlayer p = playerAt(8240, 0);
        floor(p, 8);
        p.m_146926_(90.0F);  // looking down
        Zombie inLine = zombieAt(p, 8243.5, 0.5), diagonal = zombieAt(p, 8243.5, 3.5);
        float hp = inLine.m_21223_(), dhp = diagonal.m_21223_(), php = p.m_21223_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CAT_STAFF.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        Host.tick(5);
        PinkBombEntity bomb = near(p, PinkBombEntity.class, 4).get(0);
        assertTrue(bomb.m_20186_() < 65, "stuck on the floor");
        Host.tick(30);
        assertTrue(bomb.m_213877_());
        assertTrue(inLine.m_21223_() < hp);
        assertEquals(dhp, diagonal.m_21223_());
        assertEquals(php, p.m_21223_());
    }

    @Test // E13: Toriel (egg) has 20000 HP / 80 armour / 80 attack and guards the nearest player against a Monster with fireballs
    void e13_torielGuardsThePlayerWithFireballs() {
        ServerPlayer p = playerAt(8260, 0);
        TorielEntity toriel = egg(p, ModItems.TORIEL_SPAWN_EGG.get(), TorielEntity.class, 8263, 0);
        // base values (max health itself stops at the attribute's ceiling, 1024)
        assertEquals(20000.0, toriel.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(80.0, toriel.m_21051_(Attributes.f_22284_).m_22115_());
        assertEquals(80.0, toriel.m_21051_(Attributes.f_22281_).m_22115_());
        Zombie zombie = zombieAt(p, 8260.5, 12.5);
        Host.tick(40);
        assertSame(zombie, toriel.m_5448_());
        assertFalse(near(p, TorielFireballEntity.class, 32).isEmpty());
        toriel.m_146870_();
        zombie.m_146870_();
    }

    @Test // E14: killed Toriel says her farewell quotes over 140 t, then is gone
    void e14_torielFarewell() {
        ServerPlayer p = playerAt(8280, 0);
        TorielEntity toriel = egg(p, ModItems.TORIEL_SPAWN_EGG.get(), TorielEntity.class, 8283, 0);
        toriel.m_21153_(1.0F);
        toriel.m_6469_(p.m_269291_().m_269425_(), 10.0F);
        assertTrue(toriel.m_21224_());
        Host.tick(100);
        assertFalse(toriel.m_213877_());
        Host.tick(45);
        assertTrue(toriel.m_213877_());
        for (int i = 1; i <= 5; i++) assertTrue(said(p, "death.determination_extractor_mod_1789827457.toriel." + i));
    }

    @Test // E15: five Branch strikes spare Toriel: she follows the striker, and a right-click hug heals both to max
    void e15_sparedTorielFollowsAndHugs() {
        ServerPlayer p = playerAt(8300, 0);
        TorielEntity toriel = egg(p, ModItems.TORIEL_SPAWN_EGG.get(), TorielEntity.class, 8303, 0);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        for (int i = 0; i < 5; i++) Host.attack(p, toriel);
        assertTrue(toriel.isSpared());
        assertEquals(p.m_20148_(), toriel.getOwnerId());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_21153_(5.0F);
        toriel.m_21153_(100.0F);
        Host.interact(p, InteractionHand.MAIN_HAND, toriel);
        assertTrue(said(p, "hug_boss"));
        assertEquals(p.m_21233_(), p.m_21223_());
        assertEquals(toriel.m_21233_(), toriel.m_21223_());
        toriel.m_146870_();
    }

    @Test // E16: Toriel puts down a pie within 400 t; eating it fills food and health and removes it
    void e16_torielPieFeedsThePlayer() {
        ServerPlayer p = playerAt(8320, 0);
        floor(p, 6);
        TorielEntity toriel = egg(p, ModItems.TORIEL_SPAWN_EGG.get(), TorielEntity.class, 8323, 0);
        Host.tick(401);
        BlockPos pie = null;
        for (int x = 8314; x <= 8326; x++)
            for (int z = -6; z <= 6; z++)
                if (p.m_9236_().m_8055_(new BlockPos(x, 64, z)).m_60713_(
                        cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks.TORIEL_PIE.get())) pie = new BlockPos(x, 64, z);
        assertNotNull(pie);
        toriel.m_146870_();
        p.m_21153_(3.0F);
        p.m_36324_().m_38705_(2);
        Host.useOn(p, InteractionHand.MAIN_HAND, pie, net.minecraft.core.Direction.UP);
        assertEquals(20, p.m_36324_().m_38702_());
        assertEquals(p.m_21233_(), p.m_21223_());
        assertTrue(p.m_9236_().m_8055_(pie).m_60795_());
    }

    @Test // E18: Asgore (egg): 88000 HP / 80 armour / 80 attack, LV 10-19, Imperial Trident; turns on an attacker with fireball volleys
    void e18_asgoreFightsWithTridentAndFireballs() {
        ServerPlayer p = playerAt(8340, 0);
        AsgoreEntity asgore = asgore(p, 8340);
        assertEquals(88000.0, asgore.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(80.0, asgore.m_21051_(Attributes.f_22284_).m_22115_());
        assertEquals(80.0, asgore.m_21051_(Attributes.f_22281_).m_22115_());
        assertTrue(asgore.getAsgoreLevel() >= 10 && asgore.getAsgoreLevel() <= 19);
        p.m_21051_(Attributes.f_22276_).m_22100_(1000.0);  // to live through his 80-damage swings
        p.m_21153_(p.m_21233_());
        assertTrue(tickUntil(() -> !asgore.m_9236_().m_45976_(TorielFireballEntity.class,
                asgore.m_20191_().m_82400_(48)).isEmpty(), 200), "a fireball volley");
        assertSame(p, asgore.m_5448_());
        assertTrue(p.m_21223_() < p.m_21233_());
        assertSame(ModItems.IMPERIAL_TRIDENT.get(), asgore.m_21205_().m_41720_());
        asgore.m_146870_();
    }

    @Test // E19: a lethal hit breaks Asgore (LV < 20 killer): 1 HP, no AI for the broken time, then full HP again; LV 20: six-soul
    void e19_lethalHitBreaksAsgore() {
        ServerPlayer p = playerAt(8360, 0);
        AsgoreEntity asgore = asgore(p, 8360);
        ModConfig.set("asgore.brokenSeconds", 1);
        try {
            asgore.m_21153_(1.0F);
            Host.attack(p, asgore);
            assertTrue(asgore.m_6084_());
            assertTrue(asgore.isBroken());
            assertEquals(1.0F, asgore.m_21223_());
            assertTrue(asgore.m_21525_());
            Host.tick(22);
            assertFalse(asgore.isBroken());
            assertFalse(asgore.m_21525_());
            assertEquals(asgore.m_21233_(), asgore.m_21223_());
        } finally {
            ModConfig.set("asgore.brokenSeconds", 60);
            asgore.m_146870_();
        }
        // an LV 20 killer: an even chance of six-soul instead, with all of its 6,660,000 HP
        LoveSystem.setLevel(p, 20);
        AsgoreEntity six = null;
        for (int i = 0; i < 64 && six == null; i++) {
            AsgoreEntity a = egg(p, ModItems.ASGORE_SPAWN_EGG.get(), AsgoreEntity.class, 8366, 0);
            a.m_21153_(1.0F);
            Host.attack(p, a);
            if (a.isSixSoul()) six = a; else a.m_146870_();
        }
        assertEquals(6_660_000F, six.m_21223_());
        six.m_146870_();
    }

    @Test // E20: Asgore killed while broken: after 160 t the killer gains 8 LV and a soul of every quality but Determination
    void e20_brokenAsgoreKilledRewardsTheKiller() {
        ServerPlayer p = playerAt(8380, 0);
        AsgoreEntity asgore = asgore(p, 8380);
        asgore.m_21153_(1.0F);
        Host.attack(p, asgore);
        assertTrue(asgore.isBroken());
        Host.tick(21);
        p.m_21051_(Attributes.f_22281_).m_22100_(100.0);  // through his 80 armour
        Host.attack(p, asgore);
        assertFalse(asgore.m_6084_());
        Host.tick(159);
        assertFalse(asgore.m_213877_());
        Host.tick(2);
        assertTrue(asgore.m_213877_());
        assertTrue(LoveSystem.getLevel(p) >= 5 + 8, "+8 LV, then 300 EXP");
        List<net.minecraft.world.item.Item> souls = near(p, ItemEntity.class, 16).stream()
                .map(i -> i.m_32055_().m_41720_()).filter(i -> i instanceof PlayerSoulItem).toList();
        assertEquals(SoulQuality.values().length - 1, souls.size());
        assertFalse(souls.contains(ModItems.SOUL_ITEMS.get(SoulQuality.DETERMINATION).get()));
    }

    @Test // E21: a Branch strike hurts an unbroken Asgore (20 true damage); broken, five strikes spare him into a friend to hug
    void e21_asgoreMercyAndFriendship() {
        ServerPlayer p = playerAt(8400, 0);
        AsgoreEntity asgore = asgore(p, 8400);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        float hp = asgore.m_21223_();
        Host.attack(p, asgore);
        assertEquals(hp - 20.0F, asgore.m_21223_(), 1e-3);
        assertTrue(said(p, "asgore_mercy_damage"));
        asgore.enterBroken();
        for (int i = 0; i < 5; i++) Host.attack(p, asgore);
        assertTrue(asgore.isFriendForm());
        assertTrue(said(p, "asgore_spared"));
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_21153_(4.0F);
        asgore.m_21153_(10.0F);
        Host.interact(p, InteractionHand.MAIN_HAND, asgore);
        assertEquals(p.m_21233_(), p.m_21223_());
        assertEquals(asgore.m_21233_(), asgore.m_21223_());
        asgore.m_146870_();
    }

    @Test // E23: Papyrus (egg): 5000 HP / 20 armour / 20 attack; hunts the player with sliding bones
    void e23_papyrusAttacksWithBones() {
        ServerPlayer p = playerAt(8420, 0);
        floor(p, 12);  // bones rise from the ground
        LoveSystem.setLevel(p, 5);
        PapyrusEntity papyrus = egg(p, ModItems.PAPYRUS_SPAWN_EGG.get(), PapyrusEntity.class, 8428, 0);
        assertEquals(5000.0, papyrus.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(20.0, papyrus.m_21051_(Attributes.f_22284_).m_22115_());
        assertEquals(20.0, papyrus.m_21051_(Attributes.f_22281_).m_22115_());
        p.m_21051_(Attributes.f_22276_).m_22100_(1000.0);  // not sent home by his hits meanwhile
        p.m_21153_(p.m_21233_());
        assertTrue(tickUntil(() -> !near(p, PapyrusBoneEntity.class, 32).isEmpty(), 300), "bones");
        assertSame(p, papyrus.m_5448_());
        papyrus.m_146870_();
    }

    @Test // E24: Papyrus never kills: a player driven to 1 HP is sent home at 1 HP (the 3rd time he gives up on them); a mob is left at 1 HP and spared
    void e24_papyrusDamageIsNonLethal() {
        ServerPlayer p = playerAt(8440, 0);
        LoveSystem.setLevel(p, 5);
        PapyrusEntity papyrus = egg(p, ModItems.PAPYRUS_SPAWN_EGG.get(), PapyrusEntity.class, 8442, 0);
        Zombie zombie = zombieAt(p, 8442.5, 1.5);
        for (int i = 1; i <= 3; i++) {
            p.m_6034_(8440.5, 64, 0.5);
            p.m_21153_(5.0F);
            papyrus.m_7327_(p);
            assertEquals(1.0F, p.m_21223_());
            assertTrue(p.m_20185_() < 100, "sent to the world spawn");
        }
        assertTrue(said(p, "papyrus_return") && said(p, "papyrus_giveup"));
        zombie.m_21153_(5.0F);
        papyrus.m_7327_(zombie);
        assertEquals(1.0F, zombie.m_21223_());
        assertTrue(zombie.getPersistentData().m_128471_(MercyManager.SPARING_KEY));
        papyrus.m_146870_();
    }

    @Test // E25: killed Papyrus plays 160 t of farewell, then the killer gets 200 LOVE EXP; spared, he guards his saviour against Monsters
    void e25_papyrusDeathAndFriendship() {
        ServerPlayer p = playerAt(8460, 0);
        PapyrusEntity papyrus = egg(p, ModItems.PAPYRUS_SPAWN_EGG.get(), PapyrusEntity.class, 8466, 0);
        int exp = LoveSystem.getExp(p);
        papyrus.m_21153_(1.0F);
        p.m_21051_(Attributes.f_22281_).m_22100_(100.0);
        Host.attack(p, papyrus);
        assertFalse(papyrus.m_6084_());
        Host.tick(161);
        assertTrue(papyrus.m_213877_());
        assertTrue(LoveSystem.getExp(p) >= exp + 200, "+200 on top of the kill's own EXP");

        PapyrusEntity friend = egg(p, ModItems.PAPYRUS_SPAWN_EGG.get(), PapyrusEntity.class, 8466, 4);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BRANCH.get()));
        for (int i = 0; i < 5; i++) Host.attack(p, friend);
        assertTrue(friend.isFriendForm());
        Zombie zombie = zombieAt(p, 8470.5, 10.5);
        Host.tick(40);
        assertSame(zombie, friend.m_5448_());
        friend.m_146870_();
        zombie.m_146870_();
    }


    @Test // E17: Toriel's fireballs set the Monster they hit on fire and deal 80 damage
    void e17_torielFireballBurnsAndHurts() {
        ServerPlayer p = playerAt(8460, 50);
        TorielEntity toriel = egg(p, ModItems.TORIEL_SPAWN_EGG.get(), TorielEntity.class, 8463, 50);
        Zombie zombie = zombieAt(p, 8460.5, 60.5);
        zombie.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        zombie.m_21153_(1000.0F);
        float before = zombie.m_21223_();
        assertTrue(tickUntil(() -> zombie.m_21223_() < before, 200), "hit by a fireball");
        assertTrue(zombie.m_20094_() > 0, "on fire");
        assertTrue(before - zombie.m_21223_() >= 80.0F - 1e-3);
        toriel.m_146870_();
        zombie.m_146870_();
    }

    @Test // E11 refuses: no Pink for a cat tamed outside a cherry grove, nor a second one within 64 blocks
    void e11_pinkOnlyInCherryGroveAndOnlyOne() {
        ServerPlayer p = playerAt(8220, 50);
        floor(p, 12);
        ServerLevel level = (ServerLevel) p.m_9236_();
        net.minecraft.world.entity.animal.Cat cat = EntityType.f_20553_.m_20615_(level);
        cat.m_6034_(8221, 64, 51);
        level.m_7967_(cat);
        Host.tame(p, cat);
        assertTrue(near(p, PinkEntity.class, 64).isEmpty(), "not in a cherry grove");
        var old = level.biome;
        level.biome = net.minecraft.world.level.biome.Biomes.f_271432_;
        try {
            for (int i = 0; i < 2; i++) {
                net.minecraft.world.entity.animal.Cat c = EntityType.f_20553_.m_20615_(level);
                c.m_6034_(8221, 64, 52 + i);
                level.m_7967_(c);
                Host.tame(p, c);
            }
        } finally {
            level.biome = old;
        }
        List<PinkEntity> pinks = near(p, PinkEntity.class, 64);
        assertEquals(1, pinks.size());
        pinks.get(0).m_146870_();
    }

    @Test // E1 refuses: a skull on a single bone block (or none) summons nothing and stays
    void e1_skullNeedsTwoBoneBlocks() {
        ServerPlayer p = playerAt(8000, 50);
        BlockPos skull = new BlockPos(8000, 65, 53);
        Host.place(p, skull.m_7495_(), Blocks.f_50453_.m_49966_());
        Host.place(p, skull, Blocks.f_50310_.m_49966_());
        Host.tick();
        assertTrue(near(p, SansBossEntity.class, 16).isEmpty());
        assertTrue(p.m_9236_().m_8055_(skull).m_60713_(Blocks.f_50310_));
    }

    @Test // E7: right-clicking Frisk with a SAVE spares her: she drops her target, heals fully, and the player gets a Mercy Heart
    void e7_saveSparesFrisk() {
        ServerPlayer p = playerAt(8120, 50);
        FriskEntity frisk = egg(p, ModItems.FRISK_SPAWN_EGG.get(), FriskEntity.class, 8120, 55);
        frisk.m_21153_(5.0F);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SAVE.get()));
        Host.interact(p, InteractionHand.MAIN_HAND, frisk);
        assertTrue(said(p, "mercy_heart_obtained"));
        assertEquals(frisk.m_21233_(), frisk.m_21223_());
        assertNull(frisk.m_5448_());
        assertTrue(p.m_150109_().m_36063_(new ItemStack(ModItems.MERCY_HEART.get())));
        assertFalse(p.m_150109_().m_36063_(new ItemStack(ModItems.SAVE.get())), "the SAVE is used");
        frisk.m_146870_();
    }

    @Test // E22: at a 100% Dayun chance the Asgore a sheep killed with a flower summons rides a Blue Pickup into the player; hits on it go to him; broken, he leaves a BLUE_PICKUP item
    void e22_dayunAsgoreRidesABluePickup() {
        ServerPlayer p = playerAt(8470, 85);
        floor(p, 12);
        LoveSystem.setLevel(p, 5);
        p.m_21051_(Attributes.f_22276_).m_22100_(1000.0);  // to live through 100-damage rams
        p.m_21153_(p.m_21233_());
        p.m_21051_(Attributes.f_22281_).m_22100_(100.0);
        double old = ModConfig.get(10, "asgore.dayunChancePercent");
        ModConfig.set("asgore.dayunChancePercent", 100);
        try {
            Sheep sheep = EntityType.f_20520_.m_20615_(p.m_9236_());
            sheep.m_6034_(8471.5, 64, 85.5);
            p.m_9236_().m_7967_(sheep);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41940_));
            Host.attack(p, sheep);
        } finally {
            ModConfig.set("asgore.dayunChancePercent", old);
        }
        AsgoreEntity asgore = near(p, AsgoreEntity.class, 16).get(0);
        assertTrue(asgore.isDayun());
        assertTrue(tickUntil(() -> p.m_20184_().m_165925_() > 25.0, 160), "rammed: flung 10 away");
        assertTrue(p.m_21223_() < p.m_21233_());
        BluePickupEntity pickup = (BluePickupEntity) asgore.m_20202_();
        assertEquals(1.21, pickup.m_20184_().m_165925_(), 1e-6, "driven at 1.1 a tick");
        float hp = asgore.m_21223_();
        Host.attack(p, pickup);
        assertTrue(asgore.m_21223_() < hp, "the pickup's damage goes to Asgore");
        assertEquals(pickup.m_21233_(), pickup.m_21223_());
        asgore.m_21153_(1.0F);
        Host.tick(20);
        Host.attack(p, pickup);
        assertTrue(asgore.isBroken());
        assertTrue(pickup.m_213877_());
        assertNull(asgore.m_20202_());
        assertTrue(asgore.m_9236_().m_45976_(ItemEntity.class, asgore.m_20191_().m_82400_(4)).stream()
                .anyMatch(i -> i.m_32055_().m_41720_() == ModItems.BLUE_PICKUP.get()));
        asgore.m_146870_();
    }
}
