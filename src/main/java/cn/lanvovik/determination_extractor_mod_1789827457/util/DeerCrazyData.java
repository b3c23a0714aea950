/*
 * Keeps two optional UUIDs, ins and dust, in world saved data under the name dex_deer_crazy,
 * stored as strings where an empty string means unset. get fetches the data through the server's
 * m_129783_ level, not the level passed in. Setters and clear call m_77762_ so that changes are
 * saved.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DeerCrazyData extends SavedData {
    private static final String DATA_NAME = "dex_deer_crazy";
    private static final String INS_KEY = "ins";
    private static final String DUST_KEY = "dust";

    private String ins = "";
    private String dust = "";

    public static DeerCrazyData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(DeerCrazyData::load, DeerCrazyData::new, DATA_NAME);
    }

    public static DeerCrazyData load(CompoundTag tag) {
        DeerCrazyData data = new DeerCrazyData();
        data.ins = tag.m_128461_(INS_KEY);
        data.dust = tag.m_128461_(DUST_KEY);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // A null field is written as an empty string, which reads back as unset.
        tag.m_128359_(INS_KEY, ins == null ? "" : ins);
        tag.m_128359_(DUST_KEY, dust == null ? "" : dust);
        return tag;
    }

    /**
     * Parsed on every call; stored text that is not a valid UUID reads as null, so hasIns and
     * hasDust report it as absent.
     */
    @Nullable public UUID getIns()  { return parse(ins); }
    @Nullable public UUID getDust() { return parse(dust); }
    public boolean hasIns()  { return getIns() != null; }
    public boolean hasDust() { return getDust() != null; }

    public void setIns(@Nullable UUID uuid) {
        this.ins = uuid == null ? "" : uuid.toString();
        m_77762_();
    }

    public void setDust(@Nullable UUID uuid) {
        this.dust = uuid == null ? "" : uuid.toString();
        m_77762_();
    }

    public void clear() {
        this.ins = "";
        this.dust = "";
        m_77762_();
    }

    @Nullable
    private static UUID parse(String value) {
        // Empty or malformed text maps to null rather than throwing.
        if (value == null || value.isEmpty()) return null;
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
