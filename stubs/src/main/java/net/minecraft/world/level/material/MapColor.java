// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0xFFFF00);
    public static final MapColor f_283748_ = new MapColor(0xFFD8A0);
    public static final MapColor f_283832_ = new MapColor(0xD87F33);
    public static final MapColor f_283869_ = new MapColor(0xFF7F00);

    /**
     * Unlike Minecraft's, no id is kept.
     */
    public final int f_283871_;

    public MapColor(int col) { this.f_283871_ = col; }
}
