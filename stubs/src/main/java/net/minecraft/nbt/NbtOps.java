// Stand-in for Minecraft's net.minecraft.nbt.NbtOps.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {}

    @Override public Tag createFloat(float value) { return FloatTag.m_128566_(value); }
    @Override public Tag createString(String value) { return StringTag.m_129297_(value); }
    @Override public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }
    @Override public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach((k, v) -> tag.m_128365_(k instanceof StringTag s ? s.value : k.toString(), v));
        return tag;
    }
}
