/*
 * Declares every custom entity type of the mod in one DeferredRegister tied to the mod's
 * namespace. Each RegistryObject wraps a supplier that builds its EntityType from a constructor
 * reference and a MobCategory, then passes two floats to m_20699_, integers to m_20702_ and
 * m_20717_, sometimes calls m_20716_, and ends with m_20712_. The suppliers run only when Forge
 * fires the registry event, so register must be called with the mod event bus during setup. Until
 * that has happened, the get() calls made by HumanSoulEntity.create and MonsterSoulEntity.create
 * have no value to return.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    /**
     * Names registered below become namespace:name, for example
     * determination_extractor_mod_1789827457:human_soul.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "determination_extractor_mod_1789827457");

    /**
     * HumanSoulEntity.create looks this up. Here and in every entry below, m_20712_ receives the
     * same string as the registry name, and new entries should keep the two equal. Both soul types
     * pass 20 to m_20717_; the projectiles pass 10, GUARDIAN_BLASTER 3, PAPYRUS_BONE 1, and the
     * rest 2.
     */
    public static final RegistryObject<EntityType<HumanSoulEntity>> HUMAN_SOUL = ENTITY_TYPES.register("human_soul",
            () -> EntityType.Builder.m_20704_(HumanSoulEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("human_soul"));

    /**
     * The same settings as HUMAN_SOUL except for the float pair, 0.25 against 0.5;
     * MonsterSoulEntity.create looks this one up.
     */
    public static final RegistryObject<EntityType<MonsterSoulEntity>> MONSTER_SOUL = ENTITY_TYPES.register("monster_soul",
            () -> EntityType.Builder.m_20704_(MonsterSoulEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("monster_soul"));

    /**
     * The explicit type argument on m_20704_ pins the builder to BoneProjectile; PIE, PINK_BOMB,
     * PINK_BIG_BOMB and PINK_NOTE use the same form.
     */
    public static final RegistryObject<EntityType<BoneProjectile>> BONE_PROJECTILE = ENTITY_TYPES.register("bone_projectile",
            () -> EntityType.Builder.<BoneProjectile>m_20704_(BoneProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(6)
                    .m_20717_(10)
                    .m_20712_("bone_projectile"));

    public static final RegistryObject<EntityType<PieProjectile>> PIE = ENTITY_TYPES.register("pie",
            () -> EntityType.Builder.<PieProjectile>m_20704_(PieProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(6)
                    .m_20717_(10)
                    .m_20712_("pie"));

    /**
     * m_20716_ is called on nine entries: this one, TIME_PARADOX_CLONE, PINK_SOUL, PINK_BOMB,
     * PINK_BIG_BOMB, PINK_NOTE, BLUE_PICKUP, PAPYRUS_BONE and TORIEL_FIREBALL.
     */
    public static final RegistryObject<EntityType<GuardianBlasterEntity>> GUARDIAN_BLASTER = ENTITY_TYPES.register("guardian_blaster",
            () -> EntityType.Builder.m_20704_(GuardianBlasterEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20716_()
                    .m_20712_("guardian_blaster"));

    /**
     * CREATURE is used here and for FRISK, MAIBAODANG and SP_ULB_DECOY; SANS, CHARA, PINK, TORIEL,
     * ASGORE and PAPYRUS use MONSTER, and every other entry uses MISC.
     */
    public static final RegistryObject<EntityType<TimeParadoxCloneEntity>> TIME_PARADOX_CLONE = ENTITY_TYPES.register("time_paradox_clone",
            () -> EntityType.Builder.m_20704_(TimeParadoxCloneEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("time_paradox_clone"));

    public static final RegistryObject<EntityType<SansBossEntity>> SANS = ENTITY_TYPES.register("sans",
            () -> EntityType.Builder.m_20704_(SansBossEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("sans"));

    public static final RegistryObject<EntityType<FriskEntity>> FRISK = ENTITY_TYPES.register("frisk",
            () -> EntityType.Builder.m_20704_(FriskEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("frisk"));

    public static final RegistryObject<EntityType<CharaBossEntity>> CHARA = ENTITY_TYPES.register("chara",
            () -> EntityType.Builder.m_20704_(CharaBossEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("chara"));

    /**
     * Built through MaibaodangEntity's constructor reference with floats 0.8 and 1.0; that class
     * supplies its attributes in createAttributes.
     */
    public static final RegistryObject<EntityType<MaibaodangEntity>> MAIBAODANG = ENTITY_TYPES.register("maibaodang",
            () -> EntityType.Builder.m_20704_(MaibaodangEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.8F, 1.0F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("maibaodang"));

    /**
     * Passes 12 to m_20702_, as PINK_SOUL, PINK_NOTE, BLUE_PICKUP and TORIEL do; ASGORE and
     * PAPYRUS use 16, the highest value in the file.
     */
    public static final RegistryObject<EntityType<PinkEntity>> PINK = ENTITY_TYPES.register("pink",
            () -> EntityType.Builder.m_20704_(PinkEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20712_("pink"));

    public static final RegistryObject<EntityType<PinkSoulEntity>> PINK_SOUL = ENTITY_TYPES.register("pink_soul",
            () -> EntityType.Builder.m_20704_(PinkSoulEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("pink_soul"));

    public static final RegistryObject<EntityType<PinkBombEntity>> PINK_BOMB = ENTITY_TYPES.register("pink_bomb",
            () -> EntityType.Builder.<PinkBombEntity>m_20704_(PinkBombEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("pink_bomb"));

    public static final RegistryObject<EntityType<PinkBigBombEntity>> PINK_BIG_BOMB = ENTITY_TYPES.register("pink_big_bomb",
            () -> EntityType.Builder.<PinkBigBombEntity>m_20704_(PinkBigBombEntity::new, MobCategory.MISC)
                    .m_20699_(1.2F, 1.2F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("pink_big_bomb"));

    public static final RegistryObject<EntityType<PinkNoteEntity>> PINK_NOTE = ENTITY_TYPES.register("pink_note",
            () -> EntityType.Builder.<PinkNoteEntity>m_20704_(PinkNoteEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("pink_note"));

    /**
     * Its first float, 2.6, is the largest in the file.
     */
    public static final RegistryObject<EntityType<BluePickupEntity>> BLUE_PICKUP = ENTITY_TYPES.register("blue_pickup",
            () -> EntityType.Builder.m_20704_(BluePickupEntity::new, MobCategory.MISC)
                    .m_20699_(2.6F, 2.2F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("blue_pickup"));

    public static final RegistryObject<EntityType<TorielEntity>> TORIEL = ENTITY_TYPES.register("toriel",
            () -> EntityType.Builder.m_20704_(TorielEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.75F, 2.25F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20712_("toriel"));

    public static final RegistryObject<EntityType<AsgoreEntity>> ASGORE = ENTITY_TYPES.register("asgore",
            () -> EntityType.Builder.m_20704_(AsgoreEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.84F, 2.52F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20712_("asgore"));

    public static final RegistryObject<EntityType<SpUlbDecoyEntity>> SP_ULB_DECOY = ENTITY_TYPES.register("sp_ulb_decoy",
            () -> EntityType.Builder.m_20704_(SpUlbDecoyEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("sp_ulb_decoy"));

    public static final RegistryObject<EntityType<PapyrusEntity>> PAPYRUS = ENTITY_TYPES.register("papyrus",
            () -> EntityType.Builder.m_20704_(PapyrusEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20712_("papyrus"));

    public static final RegistryObject<EntityType<PapyrusBoneEntity>> PAPYRUS_BONE = ENTITY_TYPES.register("papyrus_bone",
            () -> EntityType.Builder.m_20704_(PapyrusBoneEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 1.0F)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20716_()
                    .m_20712_("papyrus_bone"));

    public static final RegistryObject<EntityType<TorielFireballEntity>> TORIEL_FIREBALL = ENTITY_TYPES.register("toriel_fireball",
            () -> EntityType.Builder.m_20704_(TorielFireballEntity::new, MobCategory.MISC)
                    .m_20699_(1.4F, 1.4F)
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20716_()
                    .m_20712_("toriel_fireball"));

    /**
     * Must be called with the mod event bus during mod setup; the DeferredRegister then adds every
     * entry above when Forge fires the entity type registry event.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
