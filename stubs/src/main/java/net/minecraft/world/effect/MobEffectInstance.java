// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectInstance {
    private static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_267577_() { return duration == INFINITE_DURATION; }

    /**
     * Stand-in helper for the living tick: runs the effect's tick when its rule says so, counts the
     * duration down, and answers whether the effect is still active.
     */
    public boolean runTick(LivingEntity entity) {
        if (!m_267577_() && duration <= 0) return false;
        if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
        if (!m_267577_()) duration--;
        return m_267577_() || duration > 0;
    }

    /** Stand-in helper for re-adding an effect: a higher amplifier or a longer duration wins (with its flags). */
    public boolean mergeFrom(MobEffectInstance other) {
        boolean stronger = other.amplifier > amplifier || other.amplifier == amplifier && longer(other.duration, duration);
        if (!stronger) return false;
        amplifier = other.amplifier; duration = other.duration;
        ambient = other.ambient; visible = other.visible; showIcon = other.showIcon;
        return true;
    }

    private static boolean longer(int a, int b) { return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b; }

    /** Stand-in helper: the effect (by its registry id), duration, amplifier and flags as a tag. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        tag.m_128359_("id", id == null ? "" : id.toString());
        tag.m_128405_("Duration", duration);
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    /** Stand-in helper: the instance saved by save(), or null if its effect is unknown. */
    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) return null;
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
                tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }
}
