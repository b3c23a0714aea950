/*
 * Declares the mod's sound events in one deferred register, built through two helpers. register
 * makes an event from its id alone, while registerMusic also passes a fixed range of 100000. Each
 * name becomes the registry path, and SoundLoopManager uses the same path to find the bundled ogg
 * file and the clip-length table entry. register(IEventBus) must be called with the bus before any
 * RegistryObject here is read.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    /**
     * Must stay declared above every RegistryObject field: static fields initialise in source
     * order, so the helper calls below would otherwise see this field as null.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "determination_extractor_mod_1789827457");

    // Effects
    public static final RegistryObject<SoundEvent> GASTER_BLASTER = register("gaster_blaster");
    public static final RegistryObject<SoundEvent> GRAVITY_CONTROL = register("gravity_control");

    // Music
    public static final RegistryObject<SoundEvent> XUXU = registerMusic("xuxu");
    public static final RegistryObject<SoundEvent> HEAD_TO_HEAD = registerMusic("head_to_head");
    public static final RegistryObject<SoundEvent> ULB3 = registerMusic("ulb3");
    public static final RegistryObject<SoundEvent> LA_JUPO = registerMusic("la_jupo");
    public static final RegistryObject<SoundEvent> DLG = registerMusic("dlg");
    public static final RegistryObject<SoundEvent> UJULB = registerMusic("ujulb");
    public static final RegistryObject<SoundEvent> UB = registerMusic("ub");

    public static final RegistryObject<SoundEvent> TOE_THEME = registerMusic("toe_theme");
    public static final RegistryObject<SoundEvent> DREAM_HOPE = registerMusic("dream_hope");
    public static final RegistryObject<SoundEvent> SHENPAN = registerMusic("shenpan");
    public static final RegistryObject<SoundEvent> ARROGANT = registerMusic("arrogant");
    public static final RegistryObject<SoundEvent> HELL_CRUSH = registerMusic("hell_crush");
    public static final RegistryObject<SoundEvent> STRONGER_THAN_YOU_THEME = registerMusic("stronger_than_you");
    public static final RegistryObject<SoundEvent> LV_THEME = registerMusic("lv_theme");
    public static final RegistryObject<SoundEvent> GG_FELL_THEME = registerMusic("gg_fell_theme");
    public static final RegistryObject<SoundEvent> PINK_THEME = registerMusic("pink_theme");
    public static final RegistryObject<SoundEvent> ITS_TV_TIME = registerMusic("its_tv_time");
    public static final RegistryObject<SoundEvent> THICK_MEAT_THEME = registerMusic("thick_meat");

    /**
     * Built by the id-only helper instead of registerMusic, so unlike its neighbours it gets no
     * fixed 100000 range.
     */
    public static final RegistryObject<SoundEvent> JARONA = register("jarona");
    public static final RegistryObject<SoundEvent> FLOWER_MAN = registerMusic("flower_man");

    /**
     * Also built by the id-only helper, yet "fengyun" has an entry in SoundLoopManager's clip
     * table, so it can still be looped there.
     */
    public static final RegistryObject<SoundEvent> FENGYUN = register("fengyun");

    public static final RegistryObject<SoundEvent> ASGORE = registerMusic("asgore");

    public static final RegistryObject<SoundEvent> UNDYING_HERO_THEME = registerMusic("undying_hero");

    public static final RegistryObject<SoundEvent> DESPERATE_RUN_THEME = registerMusic("desperate_run_theme");

    public static final RegistryObject<SoundEvent> FRIEND_INSIDE = registerMusic("friend_inside");
    public static final RegistryObject<SoundEvent> ZAIN = registerMusic("zain");

    public static final RegistryObject<SoundEvent> DESPAIR = registerMusic("despair");

    public static final RegistryObject<SoundEvent> SLAUGHTER_WAVE = register("slaughter_wave");
    public static final RegistryObject<SoundEvent> MOUNTAIN_KING = registerMusic("mountain_king");

    public static final RegistryObject<SoundEvent> PAPYRUS_THEME = registerMusic("papyrus_theme");

    /**
     * Registers a supplier, so the SoundEvent is built only when the registry event runs. The id
     * joins the mod namespace with the given name, so "gravity_control" becomes
     * determination_extractor_mod_1789827457:gravity_control.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> {
            ResourceLocation resId = new ResourceLocation("determination_extractor_mod_1789827457", name);
            return SoundEvent.m_262824_(resId);
        });
    }

    /**
     * Follows the same registration path as register and differs only in the factory call, which
     * also receives the fixed range below.
     */
    private static RegistryObject<SoundEvent> registerMusic(String name) {
        return SOUND_EVENTS.register(name, () -> {
            ResourceLocation resId = new ResourceLocation("determination_extractor_mod_1789827457", name);
            // fixed, very large audible range
            return SoundEvent.m_262856_(resId, 100000.0F);
        });
    }

    /**
     * Attaches the register to the given bus, which then creates every entry declared above during
     * its registry event.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
