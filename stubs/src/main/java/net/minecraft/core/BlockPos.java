// Stand-in for Minecraft's net.minecraft.core.BlockPos.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    // asLong packing: x in the top 26 bits, z in the next 26, y in the low 12.
    private static final int XZ_BITS = 26, Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** containing(x, y, z): the block holding that point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(position) */
    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** asLong */
    public long m_121878_() {
        long mask = (1L << XZ_BITS) - 1;
        return (m_123341_() & mask) << (XZ_BITS + Y_BITS) | (m_123343_() & mask) << Y_BITS
            | (m_123342_() & ((1L << Y_BITS) - 1));
    }

    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** below */
    public BlockPos m_7495_() { return m_6625_(1); }

    /** below(n) */
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }

    /** immutable */
    public BlockPos m_7949_() { return this; }

    /**
     * Here MutableBlockPos offers only set(x, y, z) and a copying immutable(). Minecraft's
     * MutableBlockPos also has setters such as move(Direction) and setWithOffset.
     */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            m_142451_(x); m_142448_(y); m_142443_(z);
            return this;
        }

        @Override public BlockPos m_7949_() { return new BlockPos(m_123341_(), m_123342_(), m_123343_()); }
    }
}
