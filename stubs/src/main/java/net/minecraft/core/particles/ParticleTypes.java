// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

/** The vanilla particle types the mod names; each is named "minecraft:" + its field name (ITEM: "minecraft:item"). */
public class ParticleTypes {
    private ParticleTypes() {}

    /** ITEM */
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(false, "item");
    /**
     * These types print as minecraft: followed by the field name, for example minecraft:f_123743_,
     * not as their real particle ids. Only the ITEM type prints as minecraft:item. In Minecraft a
     * particle type is named only by its particle registry entry.
     */
    public static final SimpleParticleType f_123743_ = new SimpleParticleType(false, "f_123743_");
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(false, "f_123744_");
    public static final SimpleParticleType f_123745_ = new SimpleParticleType(false, "f_123745_");
    public static final SimpleParticleType f_123746_ = new SimpleParticleType(false, "f_123746_");
    public static final SimpleParticleType f_123747_ = new SimpleParticleType(false, "f_123747_");
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(false, "f_123748_");
    public static final SimpleParticleType f_123750_ = new SimpleParticleType(false, "f_123750_");
    public static final SimpleParticleType f_123753_ = new SimpleParticleType(false, "f_123753_");
    public static final SimpleParticleType f_123754_ = new SimpleParticleType(false, "f_123754_");
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false, "f_123755_");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(false, "f_123756_");
    public static final SimpleParticleType f_123758_ = new SimpleParticleType(false, "f_123758_");
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(false, "f_123759_");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType(false, "f_123760_");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false, "f_123762_");
    public static final SimpleParticleType f_123765_ = new SimpleParticleType(false, "f_123765_");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType(false, "f_123766_");
    public static final SimpleParticleType f_123767_ = new SimpleParticleType(false, "f_123767_");
    public static final SimpleParticleType f_123783_ = new SimpleParticleType(false, "f_123783_");
    public static final SimpleParticleType f_123784_ = new SimpleParticleType(false, "f_123784_");
    public static final SimpleParticleType f_123789_ = new SimpleParticleType(false, "f_123789_");
    public static final SimpleParticleType f_123790_ = new SimpleParticleType(false, "f_123790_");
    public static final SimpleParticleType f_123795_ = new SimpleParticleType(false, "f_123795_");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(false, "f_123796_");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false, "f_123797_");
    public static final SimpleParticleType f_123798_ = new SimpleParticleType(false, "f_123798_");
    public static final SimpleParticleType f_123809_ = new SimpleParticleType(false, "f_123809_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false, "f_123810_");
    public static final SimpleParticleType f_123812_ = new SimpleParticleType(false, "f_123812_");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(false, "f_123813_");
    public static final SimpleParticleType f_175821_ = new SimpleParticleType(false, "f_175821_");
    public static final SimpleParticleType f_175833_ = new SimpleParticleType(false, "f_175833_");
    public static final SimpleParticleType f_175834_ = new SimpleParticleType(false, "f_175834_");
    public static final SimpleParticleType f_235898_ = new SimpleParticleType(false, "f_235898_");
    public static final SimpleParticleType f_276452_ = new SimpleParticleType(false, "f_276452_");
}
