// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: the game's binary NBT format, gzipped.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, in, 0);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag.m_7060_()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).value.byteValue());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).value.shortValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).value.intValue());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).value.longValue());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).value.floatValue());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).value.doubleValue());
            case Tag.TAG_STRING -> out.writeUTF(((StringTag) tag).value);
            case Tag.TAG_INT_ARRAY -> {
                int[] v = ((IntArrayTag) tag).value;
                out.writeInt(v.length);
                for (int i : v) out.writeInt(i);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.m_7264_());
                out.writeInt(list.size());
                for (Tag t : list) write(t, out);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.m_128431_()) {
                    Tag t = c.m_128423_(key);
                    out.writeByte(t.m_7060_());
                    out.writeUTF(key);
                    write(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unsupported tag type " + tag.m_7060_());
        }
    }

    private static Tag read(int type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: return new ShortTag(in.readShort());
            case Tag.TAG_INT: return new IntTag(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new IntArrayTag(v);
            }
            case Tag.TAG_LIST: {
                int elem = in.readByte(), n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(elem, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    c.m_128365_(key, read(t, in, depth + 1));
                }
                return c;
            }
            default: throw new IOException("Unsupported tag type " + type);
        }
    }
}
