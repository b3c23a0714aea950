// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names; each id is "minecraft:" + the field's name. */
public class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11672_ = of("f_11672_");
    public static final SoundEvent f_11676_ = of("f_11676_");
    public static final SoundEvent f_11705_ = of("f_11705_");
    public static final SoundEvent f_11708_ = of("f_11708_");
    public static final SoundEvent f_11710_ = of("f_11710_");
    public static final SoundEvent f_11711_ = of("f_11711_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11852_ = of("f_11852_");
    public static final SoundEvent f_11860_ = of("f_11860_");
    public static final SoundEvent f_11862_ = of("f_11862_");
    public static final SoundEvent f_11874_ = of("f_11874_");
    public static final SoundEvent f_11887_ = of("f_11887_");
    public static final SoundEvent f_11912_ = of("f_11912_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11937_ = of("f_11937_");
    public static final SoundEvent f_11983_ = of("f_11983_");
    public static final SoundEvent f_12018_ = of("f_12018_");
    public static final SoundEvent f_12019_ = of("f_12019_");
    public static final SoundEvent f_12049_ = of("f_12049_");
    public static final SoundEvent f_12052_ = of("f_12052_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12286_ = of("f_12286_");
    public static final SoundEvent f_12313_ = of("f_12313_");
    public static final SoundEvent f_12314_ = of("f_12314_");
    public static final SoundEvent f_12316_ = of("f_12316_");
    public static final SoundEvent f_12317_ = of("f_12317_");
    public static final SoundEvent f_12318_ = of("f_12318_");
    public static final SoundEvent f_12320_ = of("f_12320_");
    public static final SoundEvent f_12323_ = of("f_12323_");
    public static final SoundEvent f_12346_ = of("f_12346_");
    public static final SoundEvent f_12382_ = of("f_12382_");
    public static final SoundEvent f_12404_ = of("f_12404_");
    public static final SoundEvent f_12473_ = of("f_12473_");
    public static final SoundEvent f_12512_ = of("f_12512_");
    public static final SoundEvent f_12513_ = of("f_12513_");
    public static final SoundEvent f_12520_ = of("f_12520_");
    public static final SoundEvent f_12556_ = of("f_12556_");
    public static final SoundEvent f_12558_ = of("f_12558_");
    public static final SoundEvent f_12563_ = of("f_12563_");
    public static final SoundEvent f_12644_ = of("f_12644_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final SoundEvent f_215778_ = of("f_215778_");
    public static final SoundEvent f_215781_ = of("f_215781_");

    /**
     * Each id here is the field's own name, not the game's sound path, and nothing enters a
     * registry, whereas the game's SoundEvents registers every event in the sound-event registry.
     */
    private static SoundEvent of(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
}
