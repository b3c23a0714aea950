// Stand-in for Minecraft's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
