/*
 * Registers every item of the mod with Forge through one DeferredRegister bound to the mod's
 * namespace. Each public RegistryObject field holds a supplier that builds its item only when the
 * item registry event fires, not when this class loads. SOUL_ITEMS adds one item per SoulQuality
 * constant, built in a loop rather than declared one by one. Other code reads items through these
 * fields and calls get() only after registration has run. Nothing takes effect until
 * register(IEventBus) attaches ITEMS to the mod event bus.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 模组物品注册中心，使用 DeferredRegister 注册。
 */
public class ModItems {
    /**
     * Every field below registers into this one register. The string is the namespace of each
     * item's id, so an item registered as "hardstone" becomes that namespace plus ":hardstone".
     * Changing the namespace renames every item, and saved stacks refer to items by that id.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS, "determination_extractor_mod_1789827457");

    /**
     * This field must stay below ITEMS. Static initializers run top to bottom, so if it moved
     * above, createSoulItems would see ITEMS as null and class loading would fail with a
     * NullPointerException.
     */
    public static final Map<SoulQuality, RegistryObject<Item>> SOUL_ITEMS = createSoulItems();

    /**
     * Registers one PlayerSoulItem per SoulQuality constant and returns the RegistryObjects keyed
     * by their quality. It runs exactly once, during static initialization. Adding a constant to
     * SoulQuality adds an item here with no other change to this class.
     */
    private static Map<SoulQuality, RegistryObject<Item>> createSoulItems() {
        // EnumMap iterates in the enum's declaration order, so the soul items are registered in
        // that order. Lookups by quality are direct array indexing rather than hashing.
        EnumMap<SoulQuality, RegistryObject<Item>> items = new EnumMap<>(SoulQuality.class);
        for (SoulQuality quality : SoulQuality.values()) {
            // The lambda captures the loop's quality, so each supplier later builds an item tied
            // to its own constant. quality.itemId() becomes the registry path, so it must differ
            // for every constant. It must also differ from every literal path registered below,
            // such as "human_soul" or "monster_soul", or two entries would share one name in the
            // same register.
            items.put(quality, ITEMS.register(quality.itemId(), () -> new PlayerSoulItem(
                    quality,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)
            )));
        }
        // Callers get a read-only view, so put or remove on SOUL_ITEMS throws
        // UnsupportedOperationException. The backing EnumMap never escapes this method, so the
        // view can't change after class loading.
        return Collections.unmodifiableMap(items);
    }

    /**
     * This is the only item in this class whose properties also chain m_41503_, here with 400. All
     * other items leave that call out. The chain is evaluated inside the supplier, so each builder
     * call happens at registration time.
     */
    public static final RegistryObject<Item> DETERMINATION_EXTRACTOR = ITEMS.register(
            "determination_extractor",
            () -> new DeterminationExtractorItem(new Item.Properties().m_41487_(1).m_41503_(400).m_41497_(Rarity.EPIC))
    );

    /**
     * MONSTER_SOUL and HUMAN_SOUL are plain Item instances with no subclass, so any behaviour they
     * have comes from code elsewhere that checks for these items. The two differ only in Rarity
     * (UNCOMMON against RARE), which sets the vanilla name colour. Both pass 64 to m_41487_, where
     * most items here pass 1.
     */
    public static final RegistryObject<Item> MONSTER_SOUL = ITEMS.register(
            "monster_soul",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON))
    );

    public static final RegistryObject<Item> HUMAN_SOUL = ITEMS.register(
            "human_soul",
            () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE))
    );

    /**
     * From here on each field follows one pattern: a lowercase registry path and a supplier that
     * creates the item's own class. Most of them pass 1 to m_41487_ and use Rarity.EPIC. The Java
     * field name is only how code in the mod reaches the item. The game and saved data know it
     * solely by the path string.
     */
    public static final RegistryObject<Item> HARDSTONE = ITEMS.register(
            "hardstone",
            () -> new HardstoneItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> DANMU_JIJI = ITEMS.register(
            "danmu_jiji",
            () -> new DanmuJijiItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TIME_OF_JUDGMENT = ITEMS.register(
            "time_of_judgment",
            () -> new JudgmentHammerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> OXYGEN_CYLINDER_WHOLESALER = ITEMS.register(
            "oxygen_cylinder_wholesaler",
            () -> new OxygenCylinderItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> GOD_HEART = ITEMS.register(
            "god_heart",
            () -> new GodHeartItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> JUDGMENT_EYE = ITEMS.register(
            "judgment_eye",
            () -> new JudgmentEyeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TRUE_BLADE = ITEMS.register(
            "true_blade",
            () -> new TrueBladeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> HEART_PENDANT = ITEMS.register(
            "heart_pendant",
            () -> new HeartPendantItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> KARMA_REBOUND = ITEMS.register(
            "karma_rebound",
            () -> new KarmaReboundItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> STRONGER_THAN_YOU = ITEMS.register(
            "stronger_than_you",
            () -> new StrongerThanYouItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> HEAD_TO_HEAD = ITEMS.register(
            "head_to_head",
            () -> new HeadToHeadItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> OVER = ITEMS.register(
            "over",
            () -> new OverItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> DONT_UNDERESTIMATE_ME = ITEMS.register(
            "dont_underestimate_me",
            () -> new DontUnderestimateMeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TRAGEDY_REPEATS = ITEMS.register(
            "tragedy_repeats",
            () -> new TragedyRepeatsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> DUAL_BLADE = ITEMS.register(
            "dual_blade",
            () -> new DualBladeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * BRANCH, and later BONE, use Rarity.UNCOMMON instead of EPIC. Apart from that, their
     * properties match the other single-stack items.
     */
    public static final RegistryObject<Item> BRANCH = ITEMS.register(
            "branch",
            () -> new BranchItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
    );

    /**
     * CINNAMON_PIE is one of two items here that attach FoodProperties through m_41489_;
     * QINGDAO_BEER is the other. The builder is given 20 and 1.0F, then two argument-less calls,
     * and is finished inside the supplier so each registration builds its own FoodProperties. It
     * passes 16 to m_41487_.
     */
    public static final RegistryObject<Item> CINNAMON_PIE = ITEMS.register(
            "cinnamon_pie",
            () -> new CinnamonPieItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)
                    .m_41489_(new FoodProperties.Builder().m_38760_(20).m_38758_(1.0F).m_38765_().m_38767_()))
    );

    public static final RegistryObject<Item> STOMACH_ACHE = ITEMS.register(
            "stomach_ache",
            () -> new StomachAcheItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> MORE_DEER_MORE_CRAZY = ITEMS.register(
            "more_deer_more_crazy",
            () -> new MoreDeerMoreCrazyItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> OVERLORD_CLAUSE = ITEMS.register(
            "overlord_clause",
            () -> new OverlordClauseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> CHAOS_GRASS_GOD = ITEMS.register(
            "chaos_grass_god",
            () -> new ChaosGrassGodItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TRIPLE_TRIAL = ITEMS.register(
            "triple_trial",
            () -> new TripleTrialItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TOE = ITEMS.register(
            "toe",
            () -> new ToeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> MYSTERIOUS_ENDURING_KING = ITEMS.register(
            "mysterious_enduring_king",
            () -> new MysteriousEnduringKingItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> M87 = ITEMS.register(
            "m87",
            () -> new M87Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> NEED_HELP = ITEMS.register(
            "need_help",
            () -> new NeedHelpItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> AGEM = ITEMS.register(
            "agem",
            () -> new AgemItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> GUIZHOU_FISH_KING = ITEMS.register(
            "guizhou_fish_king",
            () -> new GuizhouFishKingItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * The registry path "ujktt_most_patient", the field UJKTT_MOST_PATIENT and the class
     * UjkttPatientItem don't all match. Anything that looks the item up by id, such as data files
     * or commands, must use the path string.
     */
    public static final RegistryObject<Item> UJKTT_MOST_PATIENT = ITEMS.register(
            "ujktt_most_patient",
            () -> new UjkttPatientItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> SUPER_VOID = ITEMS.register(
            "super_void",
            () -> new SuperVoidItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> BONE = ITEMS.register(
            "bone",
            () -> new BoneItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON))
    );

    /**
     * PAPYRUS_BLUE_BONE chains nothing onto Item.Properties, so every property keeps its vanilla
     * default. That makes it the only non-spawn-egg, non-block item here without m_41487_ or a
     * Rarity call.
     */
    public static final RegistryObject<Item> PAPYRUS_BLUE_BONE = ITEMS.register(
            "papyrus_blue_bone",
            () -> new Item(new Item.Properties())
    );

    public static final RegistryObject<Item> GRAVITY_CONTROL = ITEMS.register(
            "gravity_control",
            () -> new GravityControlItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> GASTER_BLASTER = ITEMS.register(
            "gaster_blaster",
            () -> new GasterBlasterItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TAKE_HEART = ITEMS.register(
            "take_heart",
            () -> new TakeHeartItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TIME_PARADOX = ITEMS.register(
            "time_paradox",
            () -> new TimeParadoxItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> ARTIFACT = ITEMS.register(
            "artifact",
            () -> new ArtifactItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> PORTABLE_SAVEPOINT = ITEMS.register(
            "portable_savepoint",
            () -> new PortableSavepointItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> GENOCIDE_WILL = ITEMS.register(
            "genocide_will",
            () -> new GenocideWillItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> GG_FELL = ITEMS.register(
            "gg_fell",
            () -> new GGFellItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> NO_MORE_LAZINESS = ITEMS.register(
            "no_more_laziness",
            () -> new NoMoreLazinessItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> FINAL_MESSAGE = ITEMS.register(
            "final_message",
            () -> new FinalMessageItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> MAID_JUDGMENT_EYE = ITEMS.register(
            "maid_judgment_eye",
            () -> new MaidJudgmentEyeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> KIRISAKI_KNIFE = ITEMS.register(
            "kirisaki_knife",
            () -> new KirisakiKnifeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * CHAI_CHAI_ARM and CHAI_CHAI_HALF build ArmRemoverItem and HalfCutterItem. The class names
     * don't follow the registry paths, so search by class name when tracing their behaviour.
     */
    public static final RegistryObject<Item> CHAI_CHAI_ARM = ITEMS.register(
            "chai_chai_arm",
            () -> new ArmRemoverItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> CHAI_CHAI_HALF = ITEMS.register(
            "chai_chai_half",
            () -> new HalfCutterItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> JARONA = ITEMS.register(
            "jarona",
            () -> new JaronaItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * MCD_ORDER uses Rarity.RARE. MAIDANGDANG just below, and PINK_BOMB later, are plain Item
     * instances with Rarity.COMMON, so like the soul items they carry no behaviour of their own in
     * this class.
     */
    public static final RegistryObject<Item> MCD_ORDER = ITEMS.register(
            "mcd_order",
            () -> new McDOrderItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE))
    );

    public static final RegistryObject<Item> MAIDANGDANG = ITEMS.register(
            "maidangdang",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON))
    );

    public static final RegistryObject<Item> CAT_STAFF = ITEMS.register(
            "cat_staff",
            () -> new CatStaffItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TV_TIME = ITEMS.register(
            "tv_time",
            () -> new TvTimeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> ETERNAL_PREY = ITEMS.register(
            "eternal_prey",
            () -> new EternalPreyItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> LEND_ME_YOUR_POWER = ITEMS.register(
            "lend_me_your_power",
            () -> new LendPowerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> SAVE = ITEMS.register(
            "save",
            () -> new SaveItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> PINK_BOMB = ITEMS.register(
            "pink_bomb",
            () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON))
    );

    public static final RegistryObject<Item> BLUE_PICKUP = ITEMS.register(
            "blue_pickup",
            () -> new BluePickupItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * QINGDAO_BEER attaches food the same way as CINNAMON_PIE, but with 1 and 0.5F in place of 20
     * and 1.0F. It also passes 16 to m_41487_.
     */
    public static final RegistryObject<Item> QINGDAO_BEER = ITEMS.register(
            "qingdao_beer",
            () -> new BeerItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)
                    .m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.5F).m_38765_().m_38767_()))
    );

    public static final RegistryObject<Item> TAIN = ITEMS.register(
            "tain",
            () -> new TainItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> TUKB = ITEMS.register(
            "tukb",
            () -> new TukbItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> DOM = ITEMS.register(
            "dom",
            () -> new DomItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> COMMITMENT_FISH = ITEMS.register(
            "commitment_fish",
            () -> new CommitmentFishItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * DURIAN_BLESSING passes 16 to m_41487_ like the two food items, but chains no m_41489_, so it
     * carries no FoodProperties from this registration.
     */
    public static final RegistryObject<Item> DURIAN_BLESSING = ITEMS.register(
            "durian_blessing",
            () -> new DurianBlessingItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> DIRTY_BLOOD = ITEMS.register(
            "dirty_blood",
            () -> new DirtyBloodItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> MERCY_HEART = ITEMS.register(
            "mercy_heart",
            () -> new MercyHeartItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> FRIEND_INSIDE = ITEMS.register(
            "friend_inside",
            () -> new FriendInsideItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> DESPAIR_SYNDROME = ITEMS.register(
            "despair_syndrome",
            () -> new DespairSyndromeItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> SP_ULB = ITEMS.register(
            "sp_ulb",
            () -> new SpUlbItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    public static final RegistryObject<Item> LOVANIA = ITEMS.register(
            "lovania",
            () -> new LovaniaItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * IMPERIAL_TRIDENT is the only item whose constructor takes more than properties: the vanilla
     * Tiers.NETHERITE constant, the int 76 and the float -2.9F, passed straight to
     * ImperialTridentItem.
     */
    public static final RegistryObject<Item> IMPERIAL_TRIDENT = ITEMS.register(
            "imperial_trident",
            () -> new ImperialTridentItem(Tiers.NETHERITE, 76, -2.9F,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))
    );

    /**
     * The spawn eggs pass the ModEntities object itself rather than calling get(), so the entity
     * type is resolved by ForgeSpawnEggItem when needed rather than when the supplier runs. The
     * two hex ints are the egg's base and spot colours in 0xRRGGBB form. Each egg uses default
     * Item.Properties.
     */
    public static final RegistryObject<Item> ASGORE_SPAWN_EGG = ITEMS.register(
            "asgore_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ASGORE, 0xE8B84B, 0x8B0000, new Item.Properties())
    );

    public static final RegistryObject<Item> SANS_SPAWN_EGG = ITEMS.register(
            "sans_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SANS, 0x111111, 0xE8E8E8, new Item.Properties())
    );

    public static final RegistryObject<Item> FRISK_SPAWN_EGG = ITEMS.register(
            "frisk_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.FRISK, 0xF2D2B6, 0x5B3A29, new Item.Properties())
    );

    public static final RegistryObject<Item> CHARA_SPAWN_EGG = ITEMS.register(
            "chara_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CHARA, 0x8B0000, 0x2B2B2B, new Item.Properties())
    );

    public static final RegistryObject<Item> PINK_SPAWN_EGG = ITEMS.register(
            "pink_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.PINK, 0xF9A8D4, 0xFFFFFF, new Item.Properties())
    );

    public static final RegistryObject<Item> TORIEL_SPAWN_EGG = ITEMS.register(
            "toriel_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TORIEL, 0xF2E4D0, 0x6B4A2B, new Item.Properties())
    );

    public static final RegistryObject<Item> PAPYRUS_SPAWN_EGG = ITEMS.register(
            "papyrus_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.PAPYRUS, 0xE8E8E8, 0xC0392B, new Item.Properties())
    );

    /**
     * Unlike the spawn eggs, this supplier calls ModBlocks.SAVEPOINT.get() directly. That works
     * only because Forge fires the block registry before the item registry, so the block already
     * exists when this lambda runs. Calling get() at class load instead would fail.
     */
    public static final RegistryObject<Item> SAVEPOINT = ITEMS.register(
            "savepoint",
            () -> new BlockItem(ModBlocks.SAVEPOINT.get(), new Item.Properties())
    );

    /**
     * Call this once, with the mod event bus, while the mod is being constructed. If it is
     * skipped, none of the suppliers above ever run and get() on any field here fails. Because the
     * fields are static, merely referencing ModItems triggers all the register calls above before
     * this method body runs.
     */
    public static void register(IEventBus eventBus) {
        // This only subscribes the register to the bus. The items are created later, when Forge
        // fires the item registry event, and each supplier runs then.
        ITEMS.register(eventBus);
    }
}
