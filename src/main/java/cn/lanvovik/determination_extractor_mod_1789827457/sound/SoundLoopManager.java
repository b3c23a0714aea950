/*
 * Loops music tracks for each player from the server by resending an entity-bound sound packet
 * whenever a stored interval elapses. start records a Loop keyed by the player's UUID. Its
 * interval comes from the ogg file's own length, then from the CLIP_TICKS table, then from the
 * caller's value. tick must be called for that player every server tick to replay the track, and
 * stop, forget or stopTrack end the loop. All players share the one static LOOPS map.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SoundLoopManager {

    private SoundLoopManager() {}

    /**
     * This is also the only category named in stop packets, so a track sent through playBound on
     * another source is not silenced by stop or stopTrack.
     */
    public static final SoundSource SOURCE = SoundSource.MUSIC;

    /** sound name → clip length in game ticks. */
    private static final Map<String, Integer> CLIP_TICKS = new HashMap<>();

    static {
        // Values are game ticks at 20 per second, so 706 is about 35.3 seconds. They are read only
        // when the ogg file cannot be found or parsed.
        CLIP_TICKS.put("arrogant", 706);
        CLIP_TICKS.put("asgore", 706);
        CLIP_TICKS.put("despair", 1438);
        CLIP_TICKS.put("desperate_run_theme", 221);
        CLIP_TICKS.put("dlg", 241);
        CLIP_TICKS.put("dream_hope", 826);
        CLIP_TICKS.put("fengyun", 1046);
        CLIP_TICKS.put("flower_man", 971);
        CLIP_TICKS.put("friend_inside", 505);
        CLIP_TICKS.put("gg_fell_theme", 1008);
        CLIP_TICKS.put("head_to_head", 805);
        CLIP_TICKS.put("hell_crush", 703);
        CLIP_TICKS.put("its_tv_time", 791);
        CLIP_TICKS.put("la_jupo", 584);
        CLIP_TICKS.put("lv_theme", 710);
        CLIP_TICKS.put("mountain_king", 811);
        CLIP_TICKS.put("papyrus_theme", 1036);
        CLIP_TICKS.put("pink_theme", 852);
        CLIP_TICKS.put("shenpan", 222);
        CLIP_TICKS.put("slaughter_wave", 101);
        CLIP_TICKS.put("stronger_than_you", 748);
        CLIP_TICKS.put("thick_meat", 1033);
        CLIP_TICKS.put("toe_theme", 887);
        CLIP_TICKS.put("ub", 1307);
        CLIP_TICKS.put("ujulb", 222);
        CLIP_TICKS.put("ulb3", 1089);
        CLIP_TICKS.put("undying_hero", 709);
        CLIP_TICKS.put("xuxu", 1107);
        CLIP_TICKS.put("zain", 364);
    }

    /**
     * Describes one active loop: the track id, the repeat period in ticks, and the game time at
     * which tick should next send the track. Only nextPlay changes after the loop is created.
     */
    private static final class Loop {
        final ResourceLocation id;
        final int interval;
        long nextPlay;
        Loop(ResourceLocation id, int interval, long nextPlay) {
            this.id = id;
            this.interval = interval;
            this.nextPlay = nextPlay;
        }
    }

    private static final Map<UUID, Loop> LOOPS = new HashMap<>();

    public static void start(ServerPlayer player, RegistryObject<SoundEvent> sound, int intervalTicks) {
        // Stopping first removes any earlier loop and sends a stop packet for its track, so
        // switching tracks does not leave the old one playing.
        stop(player);
        ResourceLocation id = sound.getId();
        // Prefer the length parsed from the ogg file; fall back to the precomputed
        // table, then to the caller-supplied interval.
        Integer t = clipTicks(id);
        if (t == null) t = CLIP_TICKS.get(id.m_135815_());
        // Applies a 20-tick floor: with no file length, no table entry and intervalTicks of 5, the
        // interval becomes 20.
        int interval = Math.max(20, t != null ? t : intervalTicks);
        // The first replay falls one interval after now, because the call below already plays the
        // track once.
        LOOPS.put(player.m_20148_(), new Loop(id, interval, player.m_9236_().m_46467_() + interval));
        play(player, sound);
    }

    /**
     * Reads the bundled ogg at runtime: the highest granule position of the Vorbis
     * stream divided by its sample rate gives the duration, returned in game ticks.
     */
    private static Integer clipTicks(ResourceLocation soundId) {
        String path = "/assets/" + soundId.m_135827_() + "/sounds/" + soundId.m_135815_() + ".ogg";
        try (InputStream in = SoundLoopManager.class.getResourceAsStream(path)) {
            // A missing resource or a read error gives null, which makes start fall back to the
            // table.
            if (in == null) return null;
            byte[] d = in.readAllBytes();
            return parseOggTicks(d);
        } catch (IOException ignored) {
            return null;
        }
    }

    private static Integer parseOggTicks(byte[] d) {
        int n = d.length, p = 0;
        int serial = Integer.MIN_VALUE, rate = 0;
        // Each page has a 27-byte fixed header, and its byte 26 counts the lacing bytes that
        // follow. The body length is the sum of those lacing values. A page without the "OggS"
        // marker, or one that runs past the array, rejects the whole file.
        while (p + 27 <= n) {
            if (d[p] != 'O' || d[p + 1] != 'g' || d[p + 2] != 'g' || d[p + 3] != 'S') return null;
            int seg = d[p + 26] & 0xff;
            int hdr = p + 27 + seg;
            if (hdr > n) return null;
            int body = 0;
            for (int i = 0; i < seg; i++) body += d[p + 27 + i] & 0xff;
            int next = hdr + body;
            if (next > n) return null;
            // Only the first Vorbis identification packet is used, meaning packet type 1 followed
            // by "vorbis". The stream serial comes from page offset 14 and the sample rate from
            // body offset 12. Requiring at least 16 body bytes keeps the rate read inside the
            // page.
            if (serial == Integer.MIN_VALUE && body >= 16 && d[hdr] == 1 && d[hdr + 1] == 'v'
                    && d[hdr + 2] == 'o' && d[hdr + 3] == 'r' && d[hdr + 4] == 'b'
                    && d[hdr + 5] == 'i' && d[hdr + 6] == 's') {
                serial = readInt(d, p + 14);
                rate = readInt(d, hdr + 12);
            }
            p = next;
        }
        if (serial == Integer.MIN_VALUE || rate <= 0) return null;
        long last = -1;
        p = 0;
        // This pass needs no bounds checks because the first pass already walked the same page
        // chain to its end. It keeps the largest granule position seen on pages of the chosen
        // stream.
        while (p + 27 <= n) {
            int seg = d[p + 26] & 0xff;
            int hdr = p + 27 + seg;
            int body = 0;
            for (int i = 0; i < seg; i++) body += d[p + 27 + i] & 0xff;
            int next = hdr + body;
            if (readInt(d, p + 14) == serial) {
                long g = readLong(d, p + 6);
                if (g > last) last = g;
            }
            p = next;
        }
        if (last <= 0) return null;
        // Granule positions count samples, so 1,411,200 at 44100 Hz is 32 seconds, which gives 32
        // × 20 = 640 ticks.
        int ticks = (int) Math.round(last / (double) rate * 20.0);
        return Math.max(20, ticks);
    }

    private static int readInt(byte[] d, int o) {
        return (d[o] & 0xff) | ((d[o + 1] & 0xff) << 8) | ((d[o + 2] & 0xff) << 16) | ((d[o + 3] & 0xff) << 24);
    }

    /**
     * Reads the 64-bit little-endian granule position. All 0xff bytes come out as -1, which never
     * beats the starting maximum.
     */
    private static long readLong(byte[] d, int o) {
        long v = 0;
        for (int i = 0; i < 8; i++) v |= ((long) (d[o + i] & 0xff)) << (8 * i);
        return v;
    }

    /**
     * Sends the track once without creating or changing a loop, so tick never repeats it.
     */
    public static void playOnce(ServerPlayer player, RegistryObject<SoundEvent> sound) {
        play(player, sound);
    }

    /**
     * Plays {@code sound} bound to the player's entity on the given {@code source}
     * category, so it follows the player.
     */
    public static void playBound(ServerPlayer player, RegistryObject<SoundEvent> sound, SoundSource source) {
        // The packet's seed comes from the level's random source. Nothing is sent while the
        // RegistryObject has no holder.
        sound.getHolder().ifPresent(holder ->
                player.f_8906_.m_9829_(
                        new ClientboundSoundEntityPacket(
                                holder,
                                source,
                                player,
                                1.0F,
                                1.0F,
                                player.m_9236_().f_46441_.m_188505_()
                        )
                )
        );
    }

    public static boolean isActive(ServerPlayer player, SoundEvent sound) {
        Loop loop = LOOPS.get(player.m_20148_());
        if (loop == null || sound == null) return false;
        // ResourceLocation equality is by value; compare the Forge registry key
        // against the id we registered so we don't care about SoundEvent instance identity.
        ResourceLocation current = ForgeRegistries.SOUND_EVENTS.getKey(sound);
        return loop.id.equals(current);
    }

    public static boolean hasActiveLoop(ServerPlayer player) {
        return LOOPS.containsKey(player.m_20148_());
    }

    /**
     * When the loop is due, the next time is counted from the current tick, not from the old
     * nextPlay. A late call therefore shifts the schedule instead of sending catch-up replays.
     */
    public static void tick(ServerPlayer player) {
        Loop loop = LOOPS.get(player.m_20148_());
        if (loop == null) return;
        long t = player.m_9236_().m_46467_();
        if (t >= loop.nextPlay) {
            loop.nextPlay = t + loop.interval;
            playId(player, loop.id);
        }
    }

    public static void stop(ServerPlayer player) {
        Loop loop = LOOPS.remove(player.m_20148_());
        if (loop != null) {
            // Only stop this track on the loop's own source.
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(loop.id, SOURCE));
        }
    }

    /**
     * Drops the loop entry without sending any packet, so a copy of the track already playing on
     * the client is left to finish.
     */
    public static void forget(ServerPlayer player) {
        LOOPS.remove(player.m_20148_());
    }

    /**
     * The loop entry is removed only when it belongs to this track, but the stop packet is always
     * sent. That packet also cuts off one-shot plays of the track on SOURCE.
     */
    public static void stopTrack(ServerPlayer player, RegistryObject<SoundEvent> sound) {
        Loop loop = LOOPS.get(player.m_20148_());
        if (loop != null && loop.id.equals(sound.getId())) {
            LOOPS.remove(player.m_20148_());
        }
        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(sound.getId(), SOURCE));
    }

    public static void stopTrackEverywhere(MinecraftServer server, RegistryObject<SoundEvent> sound) {
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            stopTrack(p, sound);
        }
    }

    private static void play(ServerPlayer player, RegistryObject<SoundEvent> sound) {
        // Bind the sound to the player's entity so it follows them.
        sound.getHolder().ifPresent(holder ->
                player.f_8906_.m_9829_(
                        new ClientboundSoundEntityPacket(
                                holder,
                                SOURCE,
                                player,
                                1.0F,
                                1.0F,
                                player.m_9236_().f_46441_.m_188505_()
                        )
                )
        );
    }

    // Same as play, but looks the holder up in the registry by id.
    private static void playId(ServerPlayer player, ResourceLocation id) {
        ForgeRegistries.SOUND_EVENTS.getHolder(id).ifPresent(holder ->
                player.f_8906_.m_9829_(
                        new ClientboundSoundEntityPacket(
                                holder,
                                SOURCE,
                                player,
                                1.0F,
                                1.0F,
                                player.m_9236_().f_46441_.m_188505_()
                        )
                )
        );
    }
}
