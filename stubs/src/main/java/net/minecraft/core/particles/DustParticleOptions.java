// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false, "dust");
    /** REDSTONE: full red, scale 1 */
    public static final DustParticleOptions f_123656_ = new DustParticleOptions(new Vector3f(1f, 0f, 0f), 1f);

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01f, Math.min(4f, scale));
    }

    @Override public ParticleType<DustParticleOptions> m_6012_() { return DUST; }

    @Override public String toString() { return "dust " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
