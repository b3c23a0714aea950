// Stand-in for Minecraft's net.minecraft.world.phys.Vec3.
package net.minecraft.world.phys;

public class Vec3 {
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) { this.f_82479_ = x; this.f_82480_ = y; this.f_82481_ = z; }

    /** directionFromRotation: unit look vector for pitch xRot and yaw yRot in degrees */
    public static Vec3 m_82498_(float xRot, float yRot) {
        // Uses double Math trig, unlike Minecraft's float sine table, so results differ slightly.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        double h = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * h, -Math.sin(pitch), Math.cos(yaw) * h);
    }

    /** normalize (a near-zero vector gives ZERO) */
    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }
    /** dot */
    public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; }
    /** subtract */
    public Vec3 m_82546_(Vec3 o) { return m_82492_(o.f_82479_, o.f_82480_, o.f_82481_); }
    public Vec3 m_82492_(double x, double y, double z) { return m_82520_(-x, -y, -z); }
    /** add */
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_); }
    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
    /** scale */
    public Vec3 m_82490_(double f) { return m_82542_(f, f, f); }
    /** multiply per axis */
    public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); }
    /** distanceToSqr */
    public double m_82557_(Vec3 o) {
        double dx = o.f_82479_ - f_82479_, dy = o.f_82480_ - f_82480_, dz = o.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
    /** length */
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    /** lengthSqr */
    public double m_82556_() { return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_; }
    /** horizontalDistanceSqr */
    public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
    /** lerp towards o by t */
    public Vec3 m_165921_(Vec3 o, double t) {
        return new Vec3(f_82479_ + (o.f_82479_ - f_82479_) * t, f_82480_ + (o.f_82480_ - f_82480_) * t, f_82481_ + (o.f_82481_ - f_82481_) * t);
    }
    /** yRot: rotates about the Y axis by the angle in radians */
    public Vec3 m_82524_(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0
                && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0;
    }
    @Override public int hashCode() { return java.util.Objects.hash(f_82479_, f_82480_, f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
