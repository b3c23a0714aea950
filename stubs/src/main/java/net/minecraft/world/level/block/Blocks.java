// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** Only the blocks the mod names. */
public final class Blocks {
    public static final Block f_50016_ = new Block(Properties.m_284310_().air());           // air
    /**
     * Fire here has no light or sound, unlike vanilla fire, which glows at level 15.
     */
    public static final Block f_50083_ = new Block(Properties.m_284310_().m_60910_().m_60966_().replaceable()); // fire
    public static final Block f_50058_ = new Block(Properties.m_284310_().m_60955_());
    public static final Block f_50135_ = solid();
    public static final Block f_50310_ = new Block(Properties.m_284310_().m_60955_());     // skull
    public static final Block f_50330_ = solid();
    public static final Block f_50333_ = solid();                                          // pillar
    public static final Block f_50375_ = new Block(Properties.m_284310_().unbreakable());    // barrier
    public static final Block f_50386_ = solid();                                          // lamp
    public static final Block f_50453_ = solid();                                          // bone block
    public static final Block f_50494_ = solid();
    public static final Block f_50495_ = solid();
    public static final Block f_50496_ = solid();
    public static final Block f_50498_ = solid();
    public static final Block f_50500_ = solid();
    public static final Block f_50501_ = solid();
    public static final Block f_50504_ = solid();
    public static final Block f_50505_ = solid();
    public static final Block f_50543_ = solid();
    public static final Block f_50545_ = solid();
    public static final Block f_50735_ = solid();                                          // stone

    private Blocks() {}

    /**
     * Each block gets destroy time 1.0 and no sound or map colour, unlike vanilla, where stone
     * takes 1.5.
     */
    private static Block solid() { return new Block(Properties.m_284310_()); }
}
