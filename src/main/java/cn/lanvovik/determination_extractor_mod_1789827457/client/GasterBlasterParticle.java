package cn.lanvovik.determination_extractor_mod_1789827457.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Sprite particle spawned along Gaster blaster beams. It takes a random sprite from the set loaded
 * for the gaster_blaster particle type and keeps the speed it was spawned with.
 */
@OnlyIn(Dist.CLIENT)
public class GasterBlasterParticle extends TextureSheetParticle {

    protected GasterBlasterParticle(ClientLevel level, double x, double y, double z,
                                    double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.m_108335_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /** Registered for ModParticles.GASTER_BLASTER with the sprite set Minecraft loads for it. */
    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            return new GasterBlasterParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
