// Stand-in for Minecraft's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    FloatTag(float v) { super(v, TAG_FLOAT); }

    /** valueOf */
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
}
