// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only nine of Minecraft's damage type tags are declared here; the rest are absent.
 */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> f_268738_ = bind("bypasses_invulnerability");
    public static final TagKey<DamageType> f_273918_ = bind("bypasses_cooldown");
    public static final TagKey<DamageType> f_268524_ = bind("is_projectile");
    public static final TagKey<DamageType> f_268745_ = bind("is_fire");
    public static final TagKey<DamageType> f_268549_ = bind("is_fall");
    public static final TagKey<DamageType> f_268581_ = bind("is_drowning");
    public static final TagKey<DamageType> f_268419_ = bind("is_freezing");
    public static final TagKey<DamageType> f_268415_ = bind("is_explosion");
    public static final TagKey<DamageType> f_268725_ = bind("is_lightning");

    private static TagKey<DamageType> bind(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
