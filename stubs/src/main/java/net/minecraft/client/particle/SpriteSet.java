// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet.
package net.minecraft.client.particle;

/** The sprites loaded for a particle type. */
public interface SpriteSet {
}
