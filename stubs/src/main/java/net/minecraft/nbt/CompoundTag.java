// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }

    /** get */
    @Nullable public Tag m_128423_(String key) { return tags.get(key); }

    /** getTagType (0 if absent) */
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); }

    /** put: returns the previous tag */
    @Nullable public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }
    public void m_128376_(String key, short v) { tags.put(key, new ShortTag(v)); }
    public void m_128405_(String key, int v) { tags.put(key, new IntTag(v)); }
    public void m_128356_(String key, long v) { tags.put(key, new LongTag(v)); }
    public void m_128350_(String key, float v) { tags.put(key, new FloatTag(v)); }
    public void m_128347_(String key, double v) { tags.put(key, new DoubleTag(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, new ByteTag((byte) (v ? 1 : 0))); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    /** putUUID: stored as four ints, as the game does */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** contains(key) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** contains(key, typeId); 99 matches any number */
    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        if (id == type) return true;
        return type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.value.length == 4;
    }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }

    public short m_128448_(String key) { return num(key).shortValue(); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public float m_128457_(String key) { return num(key).floatValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }

    /** getUUID */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.value.length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        int[] v = a.value;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** getCompound: the stored tag, or a fresh detached one */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): the stored list if its elements have that type (or it is empty) */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            String k = e.getKey();
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.m_129297_(k).toString()).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
