// Stand-in for Minecraft's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    LongTag(long v) { super(v, TAG_LONG); }
}
