package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side global data for the <em>permanent god</em>. The holder's UUID is stored in the
 * overworld's saved data, so it survives restarts.
 */
public class PermanentGodData extends SavedData {

    private static final String DATA_NAME = "dex_permanent_god";
    private static final String HOLDER_KEY = "holder";

    /**
     * An empty string means no holder.
     */
    private String holder = "";

    /** Retrieves (creating if needed) the overworld's permanent-god data. Must be called server-side. */
    public static PermanentGodData get(MinecraftServer server) {
        // Either overload uses the overworld's storage, so a server has exactly one holder
        // whatever level is passed.
        return get(server.m_129783_());
    }

    public static PermanentGodData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                PermanentGodData::load, PermanentGodData::new, DATA_NAME);
    }

    public static PermanentGodData load(CompoundTag tag) {
        PermanentGodData data = new PermanentGodData();
        // A missing key reads as an empty string, which means no holder.
        data.holder = tag.m_128461_(HOLDER_KEY);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_(HOLDER_KEY, holder == null ? "" : holder);
        return tag;
    }

    /** The current holder, or {@code null} when none is set or the stored value is malformed. */
    @Nullable
    public UUID getHolder() {
        if (holder == null || holder.isEmpty()) {
            return null;
        }
        try {
            // A malformed stored value gives null instead of throwing.
            return UUID.fromString(holder);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    public void setHolder(@Nullable UUID uuid) {
        this.holder = uuid == null ? "" : uuid.toString();
        // Marks the data dirty so the change is written on the next save.
        m_77762_();
    }

}
