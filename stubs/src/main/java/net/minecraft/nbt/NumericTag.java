// Stand-in for Minecraft's net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    final Number value;
    private final byte id;

    NumericTag(Number value, int id) { this.value = value; this.id = (byte) id; }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; } // immutable
    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() {
        String suffix = switch (id) { case TAG_BYTE -> "b"; case TAG_SHORT -> "s"; case TAG_LONG -> "L";
            case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> ""; };
        return value + suffix;
    }
}
