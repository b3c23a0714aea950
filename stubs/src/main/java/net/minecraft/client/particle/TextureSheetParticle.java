// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle.
package net.minecraft.client.particle;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;

/** A particle drawn with a sprite from a sprite set. */
public abstract class TextureSheetParticle extends Particle {
    /** Stand-in's own: the sprite set the sprite was picked from. */
    @Nullable protected SpriteSet sprites;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** pickSprite */
    protected void m_108335_(SpriteSet sprites) { this.sprites = sprites; }
}
