// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float f_20377_; // width
    public final float f_20378_; // height

    public EntityDimensions(float width, float height) { f_20377_ = width; f_20378_ = height; }

    /**
     * No fixed flag here, unlike Minecraft's scalable sizes.
     */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }
}
