// Stand-in for Minecraft's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /** Stand-in's own: the vanilla types made as plain mobs (the client draws them with a plain renderer). */
    public static final List<EntityType<Mob>> PLAIN_MOBS = new ArrayList<>();
    // Vanilla types the mod names. Those the stand-in has no class for are made as plain mobs; unnamed ones keep placeholder ids.
    public static final EntityType<Display.ItemDisplay> f_268643_ = vanilla("item_display", Display.ItemDisplay::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Display.TextDisplay> f_268607_ = vanilla("text_display", Display.TextDisplay::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<ArmorStand> f_20529_ = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<FallingBlockEntity> f_20450_ = vanilla("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Mob> f_20481_ = mob("stray", MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<WitherSkeleton> f_20497_ = vanilla("wither_skeleton", WitherSkeleton::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20458_ = mob("husk", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20562_ = mob("drowned", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20530_ = mob("zombie_villager", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20558_ = mob("creeper", MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<Mob> f_20565_ = mob("ender_dragon", MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<Mob> f_20511_ = mob("piglin", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20512_ = mob("piglin_brute", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20531_ = mob("zombified_piglin", MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Slime> f_20526_ = vanilla("slime", Slime::new, MobCategory.MONSTER, 2.04F, 2.04F);
    public static final EntityType<MagmaCube> f_20468_ = vanilla("magma_cube", MagmaCube::new, MobCategory.MONSTER, 2.04F, 2.04F);
    public static final EntityType<Mob> f_20492_ = mob("unnamed_f_20492_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20494_ = mob("unnamed_f_20494_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20513_ = mob("unnamed_f_20513_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20493_ = mob("unnamed_f_20493_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20568_ = mob("unnamed_f_20568_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20459_ = mob("unnamed_f_20459_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20495_ = mob("unnamed_f_20495_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20557_ = mob("unnamed_f_20557_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20504_ = mob("unnamed_f_20504_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20528_ = mob("unnamed_f_20528_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20521_ = mob("unnamed_f_20521_", MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20452_ = mob("unnamed_f_20452_", MobCategory.MISC, 0.6F, 1.95F);
    // Animals a job starts from (Pink: a tamed cat; Toriel/Asgore: a spared or killed sheep).
    public static final EntityType<net.minecraft.world.entity.animal.Cat> f_20553_ = vanilla("cat", net.minecraft.world.entity.animal.Cat::new, MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> f_20520_ = vanilla("sheep", net.minecraft.world.entity.animal.Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);

    @Nullable private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange, updateInterval;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                      boolean fireImmune, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, @Nullable EntityFactory<T> factory, MobCategory category, float w, float h) {
        // Every vanilla type here gets fire immunity off, tracking range 8 and update interval 3;
        // Minecraft's sets these per type, with wither skeletons and magma cubes fire-immune and
        // items on their own ranges.
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(w, h), false, 8, 3);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    private static EntityType<Mob> mob(String id, MobCategory category, float w, float h) {
        EntityType<Mob> type = vanilla(id, PlainMob::new, category, w, h);
        PLAIN_MOBS.add(type);
        return type;
    }

    /** A vanilla mob of a type the stand-in has no class for: a mob with nothing of its own. */
    private static final class PlainMob extends Mob {
        PlainMob(EntityType<? extends Mob> type, Level level) { super(type, level); }
    }

    @Nullable public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); } // getKey

    // create(tag, level): the type named by the tag's "id", loaded from the tag
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return Optional.empty();
        entity.m_20258_(tag);
        return Optional.of(entity);
    }

    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); } // create
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return ForgeRegistries.ENTITY_TYPES.tags().getTag(tag).contains(this); } // is
    public EntityDimensions m_20680_() { return dimensions; }
    public String m_20675_() { // getDescriptionId
        ResourceLocation id = m_20613_(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); } // getDescription

    /**
     * Prints the registry key, whereas Minecraft's prints the description id.
     */
    @Override public String toString() { ResourceLocation id = m_20613_(this); return "EntityType[" + id + "]"; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level); // create
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); } // of
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; } // sized
        public Builder<T> m_20702_(int range) { clientTrackingRange = range; return this; }   // clientTrackingRange
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }  // updateInterval
        public Builder<T> m_20716_() { fireImmune = true; return this; }                      // fireImmune (as read from the types that use it)
        /**
         * The name is ignored here; Minecraft's build uses it to look up a data-fixer type.
         */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval); } // build
    }
}
