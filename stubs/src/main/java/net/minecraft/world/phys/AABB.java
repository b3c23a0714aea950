// Stand-in for Minecraft's net.minecraft.world.phys.AABB.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }

    /** the unit box of a block */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    /** inflate on all sides */
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    /** inflate per axis */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }
    /** move by a vector */
    public AABB m_82383_(Vec3 v) {
        return new AABB(f_82288_ + v.f_82479_, f_82289_ + v.f_82480_, f_82290_ + v.f_82481_,
                f_82291_ + v.f_82479_, f_82292_ + v.f_82480_, f_82293_ + v.f_82481_);
    }
    /** expandTowards: stretches the box along the vector */
    public AABB m_82369_(Vec3 v) {
        double x1 = f_82288_, y1 = f_82289_, z1 = f_82290_, x2 = f_82291_, y2 = f_82292_, z2 = f_82293_;
        if (v.f_82479_ < 0) x1 += v.f_82479_; else x2 += v.f_82479_;
        if (v.f_82480_ < 0) y1 += v.f_82480_; else y2 += v.f_82480_;
        if (v.f_82481_ < 0) z1 += v.f_82481_; else z2 += v.f_82481_;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }
    /** intersects (open overlap on every axis) */
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }
    /** clip: the first point where the segment from..to enters the box */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - p[0], to.f_82480_ - p[1], to.f_82481_ - p[2]};
        // A start inside the box leaves tMin at 0, so the start point itself comes back, unlike
        // Minecraft, where clip finds no entering face and gives empty.
        double tMin = 0.0, tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (p[i] < lo[i] || p[i] > hi[i]) return Optional.empty();
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return Optional.empty();
        }
        return Optional.of(from.m_165921_(to, tMin));
    }

    @Override public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
