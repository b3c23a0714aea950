// Stand-in for Minecraft's net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

/**
 * Only five draws are declared here; Minecraft's setSeed, fork and nextGaussian are absent.
 */
public interface RandomSource {
    /** create(): a fresh unseeded source */
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public long m_188505_() { return r.nextLong(); }
            @Override public boolean m_188499_() { return r.nextBoolean(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public double m_188500_() { return r.nextDouble(); }
        };
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();
}
