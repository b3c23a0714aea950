/*
 * Collects every mob effect of the mod in one deferred register under the mod namespace, and each
 * field holds the registry object for one id. The entries are created lazily: a constructor
 * reference runs only when the register fires during registry setup, after register() has attached
 * the register to the mod event bus. Several ids reuse the same class, such as the generic status
 * marker or the execution marker, yet each registration builds its own instance, so these are
 * separate effects told apart by id.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 模组特殊效果注册
 */
public class ModEffects {

    /**
     * The namespace string must stay equal to the mod id; the recipe provider's souls tag uses the
     * same namespace. Each id below must be unique within it, because the deferred register
     * rejects a duplicate name.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "determination_extractor_mod_1789827457");

    /**
     * 决心提取效果：减少最大生命值
     */
    public static final RegistryObject<MobEffect> EXTRACTION = MOB_EFFECTS.register("extraction",
            ExtractionEffect::new);

    /**
     * A registry object like this one resolves only after registration has run; calling get()
     * earlier throws.
     */
    public static final RegistryObject<MobEffect> REVIVED_MARKER = MOB_EFFECTS.register("revived_marker",
            RevivedMarkerEffect::new);

    /** 执行标记 (EXEC_HEADLESS) */
    public static final RegistryObject<MobEffect> EXEC_HEADLESS = MOB_EFFECTS.register("exec_headless",
            ExecutionMarkerEffect::new);

    /** 执行标记 (EXEC_HOLDING) */
    public static final RegistryObject<MobEffect> EXEC_HOLDING = MOB_EFFECTS.register("exec_holding",
            ExecutionMarkerEffect::new);

    /** 缴械标记 (DISARMED) */
    public static final RegistryObject<MobEffect> DISARMED = MOB_EFFECTS.register("disarmed",
            DisarmMarkerEffect::new);

    /** 半切标记 (HALVED) */
    public static final RegistryObject<MobEffect> HALVED = MOB_EFFECTS.register("halved",
            HalfCutMarkerEffect::new);

    /** 神格状态效果 (GOD) */
    public static final RegistryObject<MobEffect> GOD = MOB_EFFECTS.register("god",
            GodEffect::new);

    /** KR 残毒 (KR) */
    public static final RegistryObject<MobEffect> KR = MOB_EFFECTS.register("kr",
            KrEffect::new);

    /** 记忆 (MEMORY) */
    public static final RegistryObject<MobEffect> MEMORY = MOB_EFFECTS.register("memory",
            MemoryEffect::new);

    /** 超虚 (SUPER_VOID) */
    public static final RegistryObject<MobEffect> SUPER_VOID = MOB_EFFECTS.register("super_void",
            SuperVoidEffect::new);

    /** 状态标记 (OXY_LAST_STAND) */
    public static final RegistryObject<MobEffect> OXY_LAST_STAND = MOB_EFFECTS.register("oxy_last_stand",
            StatusMarkerEffect::new);

    /** 状态标记 (HELL_CRUSH) */
    public static final RegistryObject<MobEffect> HELL_CRUSH = MOB_EFFECTS.register("hell_crush",
            StatusMarkerEffect::new);

    /**
     * Drains its holder every second and ignites nearby entities; its class lists the exemptions.
     */
    public static final RegistryObject<MobEffect> GG_FELL = MOB_EFFECTS.register("gg_fell",
            GGFellEffect::new);

    /**
     * At amplifier 0 this triples attack and multiplies armour by ten, and it holds health at no
     * less than 1 while the entity is alive.
     */
    public static final RegistryObject<MobEffect> MCD_RAGE = MOB_EFFECTS.register("mcd_rage",
            McDRageEffect::new);

    /** THICK_MEAT */
    public static final RegistryObject<MobEffect> THICK_MEAT = MOB_EFFECTS.register("thick_meat",
            ThickMeatEffect::new);

    /** 状态标记 (FENGYUN) */
    public static final RegistryObject<MobEffect> FENGYUN = MOB_EFFECTS.register("fengyun",
            StatusMarkerEffect::new);

    /** 醉酒（DRUNK）：持续期间维持夜视 */
    public static final RegistryObject<MobEffect> DRUNK = MOB_EFFECTS.register("drunk",
            DrunkEffect::new);

    /** 不死英雄（UNDYING_HERO） */
    public static final RegistryObject<MobEffect> UNDYING_HERO = MOB_EFFECTS.register("undying_hero",
            UndyingHeroEffect::new);

    /** 状态标记 (DESPERATE_RUN) */
    public static final RegistryObject<MobEffect> DESPERATE_RUN = MOB_EFFECTS.register("desperate_run",
            StatusMarkerEffect::new);

    /** ZAIN */
    public static final RegistryObject<MobEffect> ZAIN = MOB_EFFECTS.register("zain",
            ZainEffect::new);

    /** 净化（PURIFIED） */
    public static final RegistryObject<MobEffect> PURIFIED = MOB_EFFECTS.register("purified",
            PurifiedEffect::new);

    /** 状态标记 (DESPAIR_COLLAPSE) */
    public static final RegistryObject<MobEffect> DESPAIR_COLLAPSE = MOB_EFFECTS.register("despair_collapse",
            StatusMarkerEffect::new);

    /** 状态标记 (PERFECT_INVISIBLE) */
    public static final RegistryObject<MobEffect> PERFECT_INVISIBLE = MOB_EFFECTS.register("perfect_invisible",
            StatusMarkerEffect::new);

    /** 状态标记 (SLAUGHTER_WAVE) */
    public static final RegistryObject<MobEffect> SLAUGHTER_WAVE = MOB_EFFECTS.register("slaughter_wave",
            StatusMarkerEffect::new);

    /** 状态标记 (LOV_RUN) */
    public static final RegistryObject<MobEffect> LOV_RUN = MOB_EFFECTS.register("lov_run",
            StatusMarkerEffect::new);

    /** 骨电（PAPYRUS_SHOCK）：每秒10点伤害 */
    public static final RegistryObject<MobEffect> PAPYRUS_SHOCK = MOB_EFFECTS.register("papyrus_shock",
            PapyrusShockEffect::new);

    /** 状态标记 (ASGORE_BROKEN) */
    public static final RegistryObject<MobEffect> ASGORE_BROKEN = MOB_EFFECTS.register("asgore_broken",
            StatusMarkerEffect::new);

    /**
     * Must run once with the mod event bus during mod construction, before the registry events
     * fire; otherwise none of the entries above are registered.
     */
    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
