// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {}

    /** empty */
    public static VoxelShape m_83040_() { return EMPTY; }
    /** block */
    public static VoxelShape m_83144_() { return BLOCK; }
    /** box */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Swapped bounds get reordered, unlike Minecraft's box, which throws
        // IllegalArgumentException.
        return new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2));
    }
}
