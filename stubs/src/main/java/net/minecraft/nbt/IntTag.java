// Stand-in for Minecraft's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    IntTag(int v) { super(v, TAG_INT); }
}
