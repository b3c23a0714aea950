// Stand-in for Minecraft's net.minecraft.util.Mth.
package net.minecraft.util;

/**
 * Exact sin and cos here; the game's come from a 65536-entry table, so values differ slightly.
 */
public class Mth {
    private Mth() {}

    /** DEG_TO_RAD */
    public static final float f_14127_ = (float) (Math.PI / 180.0);

    /** sin */
    public static float m_14031_(float a) { return (float) Math.sin(a); }

    /** cos */
    public static float m_14089_(float a) { return (float) Math.cos(a); }

    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** lerp(float) */
    public static float m_14189_(float t, float a, float b) { return a + t * (b - a); }

    /** lerp(double) */
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
}
