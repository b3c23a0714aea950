// Stand-in for Minecraft's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    ByteTag(byte v) { super(v, TAG_BYTE); }
}
