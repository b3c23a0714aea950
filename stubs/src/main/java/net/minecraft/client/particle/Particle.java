// Stand-in for Minecraft's net.minecraft.client.particle.Particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client-side particle: level, position and speed. */
public abstract class Particle {
    /**
     * Stores the speed unchanged here; Minecraft's constructor randomises and rescales it.
     */
    protected final ClientLevel level;
    protected double x, y, z;
    protected double xd, yd, zd;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** getRenderType */
    public abstract ParticleRenderType m_7556_();
}
