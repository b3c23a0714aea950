// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType.
package net.minecraft.client.particle;

/** How a particle sheet is drawn. */
public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = new ParticleRenderType() {
        @Override public String toString() { return "PARTICLE_SHEET_TRANSLUCENT"; }
    };
}
