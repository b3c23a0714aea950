// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> key;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.key = key; this.directEntity = directEntity; this.causingEntity = causingEntity;
    }
    public DamageSource(ResourceKey<DamageType> key, @Nullable Entity entity) { this(key, entity, entity); }
    public DamageSource(ResourceKey<DamageType> key) { this(key, null, null); }

    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }
    public boolean m_276093_(ResourceKey<DamageType> key) { return this.key.equals(key); }
    /**
     * Tags come from the fixed table in DamageTypes here, not from data-pack tags as in the game.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return DamageTypes.inTag(key, tag); }

    @Override public String toString() { return "DamageSource (" + key + ")"; }
}
