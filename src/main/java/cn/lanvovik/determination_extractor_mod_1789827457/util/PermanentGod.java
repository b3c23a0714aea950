package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * 持久 God：每个服务器只有一名持有者。
 *
 * <p>The holder's UUID lives in {@link PermanentGodData} (overworld saved data), so it survives
 * restarts. A holder who stepped down with {@code /dexgod exit} stays the holder but is not an
 * active god until restored. The retired and awe flags sit in the holder's persistent data; awe
 * locks and teleport requests are unsynchronized static maps keyed by player UUID, so every call
 * must come from the server thread.</p>
 */
public final class PermanentGod {

    /** Set on the holder while they have stepped down. */
    public static final String RETIRED_KEY = "dex_god_retired";
    /** Set on the god while awe is switched on. */
    public static final String AWE_KEY = "dex_god_awe";

    /**
     * The awe state last sent to each online player. A player with no entry (just joined) is sent
     * their state on the first tick, which also resets a lock their client may still hold.
     */
    private static final Map<UUID, Boolean> AWE_STATE = new HashMap<>();
    // requester uuid -> uuid of the holder the request was made to
    private static final Map<UUID, UUID> TP_REQUESTS = new HashMap<>();
    // holder uuid -> the address last seen for that holder, for ban-ip checks while offline
    private static final Map<UUID, String> HOLDER_IPS = new HashMap<>();

    private PermanentGod() {}

    // ── holder ──────────────────────────────────────────────────────────────

    /** The recorded holder of this server, or null when there is none. */
    @Nullable
    private static UUID holder(MinecraftServer server) {
        return PermanentGodData.get(server).getHolder();
    }

    /**
     * True while the player is the recorded holder and has not stepped down. Client-side players
     * always read false.
     */
    public static boolean isPermanentGod(Player player) {
        if (!(player instanceof ServerPlayer sp) || sp.f_8924_ == null) return false;
        return isHolder(sp) && !sp.getPersistentData().m_128471_(RETIRED_KEY);
    }

    /** True when the holder record names this player, retired or not. */
    public static boolean isHolder(ServerPlayer player) {
        if (player.f_8924_ == null) return false;
        UUID holder = holder(player.f_8924_);
        return holder != null && holder.equals(player.m_20148_());
    }

    public static boolean isRetiredHolder(ServerPlayer player) {
        return isHolder(player) && player.getPersistentData().m_128471_(RETIRED_KEY);
    }

    /**
     * Records the player as holder when the server has none. The recorded holder using the God
     * Heart again (only possible while retired) simply returns. Anyone else gets false.
     */
    public static boolean tryAscend(ServerPlayer player) {
        if (player.f_8924_ == null) return false;
        PermanentGodData data = PermanentGodData.get(player.f_8924_);
        UUID holder = data.getHolder();
        if (holder != null && !holder.equals(player.m_20148_())) return false;
        if (holder == null) {
            // setHolder marks the saved data dirty.
            data.setHolder(player.m_20148_());
        }
        player.getPersistentData().m_128473_(RETIRED_KEY);
        return true;
    }

    /**
     * Tells the whole server about the new god and pushes god state and config to the god's
     * client; login does the same for a god who joins later.
     */
    public static void announceAscension(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        if (server != null) {
            Component line = Component.m_237110_(
                    "message.determination_extractor_mod_1789827457.god_ascended", player.m_7755_())
                    .m_130940_(ChatFormatting.GOLD);
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_213846_(line);
            }
        }
        syncGod(player, true);
    }

    /**
     * Steps the god down: the unlimited GOD effect goes, the client is told, and awe on other
     * players is lifted. Returns false for anyone who is not an active god.
     */
    public static boolean retire(ServerPlayer player) {
        if (!isPermanentGod(player)) return false;
        player.getPersistentData().m_128379_(RETIRED_KEY, true);
        player.m_21195_(ModEffects.GOD.get());
        ModNetwork.sendGodState(player, false);
        refreshAwe(player.f_8924_);
        return true;
    }

    /**
     * Makes a retired holder the active god again, at full health and with the unlimited GOD
     * effect. The callers cancel the lethal hit or the death and send the message themselves.
     */
    public static void restoreFromRetire(ServerPlayer player) {
        if (!isRetiredHolder(player)) return;
        player.getPersistentData().m_128473_(RETIRED_KEY);
        player.m_21153_(player.m_21233_());
        // Duration -1 is unlimited, as the God Heart gives it on ascension.
        player.m_7292_(new MobEffectInstance(ModEffects.GOD.get(), -1, 0, false, true, true));
        syncGod(player, true);
        refreshAwe(player.f_8924_);
    }

    private static void syncGod(ServerPlayer player, boolean god) {
        ModNetwork.sendGodState(player, god);
        // Only a god may edit the config, so the god's client gets the current values.
        if (god) ModNetwork.sendConfigSync(player, ModConfig.snapshot());
    }

    /**
     * Runs every tick for every player: keeps each player's awe lock in step with the god's awe
     * switch, and remembers the holder's address for ban-ip checks.
     */
    public static void tick(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        if (server == null) return;
        if (isHolder(player)) {
            HOLDER_IPS.put(player.m_20148_(), player.m_9239_());
        }
        // A player who joins while awe is on is locked on their first tick.
        setLocked(player, !isPermanentGod(player) && aweActive(server));
    }

    // ── awe ─────────────────────────────────────────────────────────────────

    public static boolean isAweEnabled(ServerPlayer player) {
        return player.getPersistentData().m_128471_(AWE_KEY);
    }

    /** Switching awe on locks every other online player at once; switching it off frees them. */
    public static void setAweEnabled(ServerPlayer player, boolean enabled) {
        if (enabled) {
            player.getPersistentData().m_128379_(AWE_KEY, true);
        } else {
            player.getPersistentData().m_128473_(AWE_KEY);
        }
        refreshAwe(player.f_8924_);
    }

    public static boolean isAweLocked(ServerPlayer player) {
        return Boolean.TRUE.equals(AWE_STATE.get(player.m_20148_()));
    }

    /**
     * Frees every locked player. The god's own awe switch is kept, so awe returns when the god
     * comes back online.
     */
    public static void clearAwe(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            setLocked(p, false);
        }
    }

    /** Drops the player's entry without a packet; used when the player leaves. */
    public static void forgetAwe(ServerPlayer player) {
        AWE_STATE.remove(player.m_20148_());
    }

    /** True while the holder is online, an active god and has awe switched on. */
    private static boolean aweActive(MinecraftServer server) {
        UUID holder = holder(server);
        if (holder == null) return false;
        ServerPlayer god = server.m_6846_().m_11259_(holder);
        return god != null && isPermanentGod(god) && isAweEnabled(god);
    }

    private static void refreshAwe(@Nullable MinecraftServer server) {
        if (server == null) return;
        boolean active = aweActive(server);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            setLocked(p, active && !isPermanentGod(p));
        }
    }

    /** Sends the lock packet only when the state differs from the one last sent. */
    private static void setLocked(ServerPlayer player, boolean locked) {
        Boolean previous = AWE_STATE.put(player.m_20148_(), locked);
        if (previous == null || previous != locked) ModNetwork.sendGodAwe(player, locked);
    }

    // ── teleport requests ───────────────────────────────────────────────────

    /**
     * Records a request from the sender to teleport to the holder. The caller tells both sides;
     * a later request from the same sender replaces the earlier one.
     */
    public static void requestTp(MinecraftServer server, ServerPlayer sender) {
        if (server == null || sender == null) return;
        UUID holder = holder(server);
        if (holder == null) return;
        TP_REQUESTS.put(sender.m_20148_(), holder);
    }

    /** Teleports the requester to the god when a request to this god is pending. */
    public static boolean acceptTp(ServerPlayer god, ServerPlayer requester) {
        UUID to = TP_REQUESTS.get(requester.m_20148_());
        if (to == null || !to.equals(god.m_20148_())) return false;
        TP_REQUESTS.remove(requester.m_20148_());
        if (!(god.m_9236_() instanceof ServerLevel level)) return false;
        requester.m_8999_(level, god.m_20185_(), god.m_20186_(), god.m_20189_(),
                requester.m_146908_(), requester.m_146909_());
        requester.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.god_tp_accepted"), true);
        return true;
    }

    /** Drops the requester's pending request; false when there was none. */
    public static boolean denyTp(ServerPlayer requester) {
        if (TP_REQUESTS.remove(requester.m_20148_()) == null) return false;
        requester.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.god_tp_denied"), true);
        return true;
    }

    // ── bans ────────────────────────────────────────────────────────────────

    /**
     * The holder's profile: the online player's, else the server's profile cache entry.
     */
    @Nullable
    private static GameProfile holderProfile(MinecraftServer server, UUID holder) {
        ServerPlayer online = server.m_6846_().m_11259_(holder);
        if (online != null) return online.m_36316_();
        return server.m_129927_().m_11002_(holder).orElse(null);
    }

    /** Case-insensitive match against the holder's profile name, retired or not. */
    public static boolean isHolderName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isEmpty()) return false;
        UUID holder = holder(server);
        if (holder == null) return false;
        GameProfile profile = holderProfile(server, holder);
        return profile != null && name.equalsIgnoreCase(profile.getName());
    }

    /**
     * Matches the online holder's address, or the last address seen for the holder since the
     * server started.
     */
    public static boolean isHolderIp(MinecraftServer server, String ip) {
        if (server == null || ip == null || ip.isEmpty()) return false;
        UUID holder = holder(server);
        if (holder == null) return false;
        ServerPlayer online = server.m_6846_().m_11259_(holder);
        String known = online != null ? online.m_9239_() : HOLDER_IPS.get(holder);
        return known != null && known.equalsIgnoreCase(ip.trim());
    }

    /** Takes the holder off the user ban list whenever an entry for them turns up. */
    public static void enforceBanExemption(MinecraftServer server) {
        if (server == null) return;
        UUID holder = holder(server);
        if (holder == null) return;
        GameProfile profile = holderProfile(server, holder);
        if (profile == null) return;
        UserBanList bans = server.m_6846_().m_11295_();
        if (bans.m_11406_(profile)) {
            bans.m_11393_(profile);
        }
    }
}
