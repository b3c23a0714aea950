// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    DoubleTag(double v) { super(v, TAG_DOUBLE); }

    /** valueOf */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
}
