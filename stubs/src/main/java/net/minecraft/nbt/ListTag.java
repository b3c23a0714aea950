// Stand-in for Minecraft's net.minecraft.nbt.ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    /** Element type id (0 while empty). */
    public int m_7264_() { return list.isEmpty() ? 0 : type; }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    private void check(Tag t) {
        if (t == null) throw new NullPointerException("null tag");
        if (!list.isEmpty() && t.m_7060_() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        type = t.m_7060_();
    }

    /** getCompound(index) */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString(index) */
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.value : t.toString();
    }

    /** getDouble(index) */
    public double m_128772_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag n ? n.value.doubleValue() : 0.0;
    }

    /** getFloat(index) */
    public float m_128775_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag n ? n.value.floatValue() : 0f;
    }

    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}
