// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A single box in block-local coordinates (0..1), or empty when box is null. */
public class VoxelShape {
    final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    /** bounds (the box; only called on a shape that is not empty) */
    public AABB m_83215_() { return box; }

    /** isEmpty */
    public boolean m_83281_() { return box == null; }
}
