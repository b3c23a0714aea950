// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a Netty ByteBuf with the game's codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** The wrapped Netty buffer. */
    public ByteBuf unwrap() { return source; }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) {
        if (s.length() > MAX_STRING) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + MAX_STRING + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int len = m_130242_();
        if (len < 0 || len > MAX_STRING * 3) throw new IllegalStateException("Bad string length " + len);
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        return s;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
}
