// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public final class DamageTypes {
    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
    }

    // Keys the mod tests. The five environmental ones are named from how the mod uses them.
    public static final ResourceKey<DamageType> f_268724_ = key("out_of_world");
    public static final ResourceKey<DamageType> f_268441_ = key("starve");
    public static final ResourceKey<DamageType> f_268585_ = key("cactus");
    public static final ResourceKey<DamageType> f_268613_ = key("sweet_berry_bush");
    public static final ResourceKey<DamageType> f_268526_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268576_ = key("hot_floor");
    public static final ResourceKey<DamageType> f_268612_ = key("cramming");
    // Keys made by DamageSources' factory methods.
    static final ResourceKey<DamageType> GENERIC = key("generic");
    static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    static final ResourceKey<DamageType> MAGIC = key("magic");
    static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    static final ResourceKey<DamageType> THROWN = key("thrown");
    static final ResourceKey<DamageType> FIREBALL = key("fireball");
    static final ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = key("unattributed_fireball");
    static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");

    // Tag membership of the types above (the vanilla data tags, as far as the mod tests them).
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = new HashMap<>();
    static {
        TAGS.put(DamageTypeTags.f_268738_, Set.of(f_268724_, GENERIC_KILL));                       // bypasses invulnerability
        TAGS.put(DamageTypeTags.f_268524_, Set.of(THROWN, FIREBALL, UNATTRIBUTED_FIREBALL));       // projectile
        // The game's fire tag also lists hot floor damage, which this set leaves out, so hot floor
        // damage is never fire here.
        TAGS.put(DamageTypeTags.f_268745_, Set.of(ON_FIRE, FIREBALL, UNATTRIBUTED_FIREBALL));      // fire
        TAGS.put(DamageTypeTags.f_268415_, Set.of(EXPLOSION, PLAYER_EXPLOSION));                  // explosion
        for (TagKey<DamageType> t : List.of(DamageTypeTags.f_273918_, DamageTypeTags.f_268549_, DamageTypeTags.f_268581_,
                DamageTypeTags.f_268419_, DamageTypeTags.f_268725_)) TAGS.putIfAbsent(t, Set.of());
    }

    /**
     * Membership is this fixed table rather than data-pack tag files as in the game, so any type
     * or tag it does not list answers false.
     */
    static boolean inTag(ResourceKey<DamageType> key, TagKey<DamageType> tag) {
        Set<ResourceKey<DamageType>> members = TAGS.get(tag);
        return members != null && members.contains(key);
    }
}
