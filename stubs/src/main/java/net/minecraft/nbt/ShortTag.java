// Stand-in for Minecraft's net.minecraft.nbt.ShortTag.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    ShortTag(short v) { super(v, TAG_SHORT); }
}
