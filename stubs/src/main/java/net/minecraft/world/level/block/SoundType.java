// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

/**
 * Holds a name only, no sounds.
 */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("stone");
    public static final SoundType f_154654_ = new SoundType("amethyst");
    public static final SoundType f_56758_ = new SoundType("wool");

    public final String name;

    public SoundType(String name) { this.name = name; }
}
