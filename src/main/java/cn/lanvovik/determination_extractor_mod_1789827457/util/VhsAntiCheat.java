/*
 * Server-side cheat detector. tick runs once per server tick: it first carries out bans that are
 * due, then runs movement checks on each online player who is neither exempt nor already flagged.
 * recordAttack feeds a per-player window of recent hits used to catch attacks on many targets at
 * once. Every detection goes through flag, which records the player in SUSPECTS, locks their
 * client through ModNetwork and sends operators clickable ban and pardon buttons. ban itself only
 * shows a ban screen and schedules an entry in PENDING_BANS; the real ban and kick happen later in
 * tick. All state sits in static maps keyed by player UUID, and forget drops a player from all
 * three.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class VhsAntiCheat {
    /**
     * Airborne, non-falling ticks needed before a fly flag; detect explains how this counter rises
     * and decays.
     */
    private static final int FLY_TICKS = 60;
    private static final int WALL_TICKS = 30;
    /**
     * A killaura flag needs at least this many distinct victim entity ids within KILLAURA_WINDOW
     * game ticks of the newest hit.
     */
    private static final int KILLAURA_VICTIMS = 5;
    private static final int KILLAURA_WINDOW = 12;
    /**
     * Game ticks between showing the ban screen and the ban and kick that tick carries out.
     */
    private static final int BAN_SCREEN_TICKS = 100;

    /**
     * Per-player counters. state() creates them on first use, and only forget removes them.
     */
    private static final class State {
        int airTicks;
        int wallTicks;
        // each entry: {game time of the hit, victim entity id}
        final Deque<long[]> hits = new ArrayDeque<>();
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Maps a player UUID to the key of the flagged cheat. While an entry exists, detection and
     * recordAttack skip the player, so a player is flagged at most once until pardoned, banned or
     * forgotten.
     */
    private static final Map<UUID, String> SUSPECTS = new HashMap<>();
    // player uuid -> game time at which the ban is carried out
    private static final Map<UUID, Long> PENDING_BANS = new HashMap<>();

    private static boolean enabled = true;

    private VhsAntiCheat() {}

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling unlocks every online suspect and drops all scheduled bans. Suspects who are
     * offline stay in SUSPECTS. Enabling changes nothing else.
     */
    public static void setEnabled(MinecraftServer server, boolean on) {
        enabled = on;
        if (on) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (SUSPECTS.remove(p.m_20148_()) != null) ModNetwork.sendVhsLock(p, false);
        }
        PENDING_BANS.clear();
    }

    /**
     * Detection, flagging and banning are all skipped for these players: creative or spectator
     * mode, permission level 2 or higher, permanent gods, and holders of any of three mod effects.
     * The check runs again when a flag or a ban is carried out, so a player who becomes exempt in
     * the meantime escapes a scheduled ban.
     */
    public static boolean exempt(ServerPlayer p) {
        if (p.m_7500_() || p.m_5833_()) return true;
        if (p.m_20310_(2)) return true;
        if (PermanentGod.isPermanentGod(p)) return true;
        return p.m_21023_(ModEffects.GOD.get())
                || p.m_21023_(ModEffects.FENGYUN.get())
                || p.m_21023_(ModEffects.SUPER_VOID.get());
    }

    public static void tick(MinecraftServer server) {
        if (server == null) return;
        if (!enabled) return;
        long gt = server.m_129783_().m_46467_();
        // Each entry whose time has come is removed whether or not a ban happens. An offline or
        // now-exempt player is simply dropped, and their suspect mark is cleared either way.
        if (!PENDING_BANS.isEmpty()) {
            PENDING_BANS.entrySet().removeIf(e -> {
                if (gt < e.getValue()) return false;
                ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
                if (p != null && !exempt(p)) banAndKick(server, p);
                SUSPECTS.remove(e.getKey());
                return true;
            });
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            boolean susp = SUSPECTS.containsKey(p.m_20148_());
            // Suspects and exempt players have their counters reset every tick, so after a pardon
            // or loss of exemption the fly and wall counts start again from zero.
            if (susp || exempt(p)) {
                state(p).airTicks = 0;
                state(p).wallTicks = 0;
                continue;
            }
            detect(p);
        }
    }

    private static State state(ServerPlayer p) {
        return STATES.computeIfAbsent(p.m_20148_(), k -> new State());
    }

    private static void detect(ServerPlayer p) {
        State s = state(p);
        // Any of these means the player is held up or moving by legitimate means, so both counters
        // reset.
        boolean supported = p.m_20096_() || p.m_20069_() || p.m_20077_() || p.m_6147_()
                || p.m_21255_() || p.m_150110_().f_35935_ || p.m_20159_()
                || p.m_21023_(MobEffects.f_19620_);
        if (supported) { s.airTicks = 0; s.wallTicks = 0; return; }
        // Rising or hovering (vertical speed above -0.05) adds one tick, and real falling takes
        // two away, with a floor of 0. Example: 40 hover ticks followed by 10 falling ticks leaves
        // 20, so 40 more hover ticks are needed to reach FLY_TICKS.
        if (p.m_20184_().f_82480_ > -0.05) s.airTicks++; else s.airTicks = Math.max(0, s.airTicks - 2);
        if (s.airTicks >= FLY_TICKS) { flag(p, "fly"); return; }
        // A wall climb needs a horizontal collision while the player is not sinking faster than
        // 0.02 per tick, for WALL_TICKS ticks in a row; any other tick resets the count.
        if (p.f_19862_ && p.m_20184_().f_82480_ > -0.02) {
            s.wallTicks++;
            if (s.wallTicks >= WALL_TICKS) { flag(p, "wallclimb"); return; }
        } else s.wallTicks = 0;
    }

    /**
     * Keeps a sliding window of (time, victim id) pairs and trims entries more than
     * KILLAURA_WINDOW ticks older than the newest hit. Example: hits on five different ids at 100,
     * 103, 106, 110 and 112. At 112 the entry from 100 is exactly 12 ticks old, not more, so it
     * stays, and five distinct ids raise a flag. Repeated hits on one victim count only once.
     */
    public static void recordAttack(ServerPlayer attacker, LivingEntity victim) {
        if (SUSPECTS.containsKey(attacker.m_20148_()) || exempt(attacker)) return;
        State s = state(attacker);
        long gt = attacker.m_9236_().m_46467_();
        s.hits.addLast(new long[]{gt, victim.m_19879_()});
        while (!s.hits.isEmpty() && gt - s.hits.peekFirst()[0] > KILLAURA_WINDOW) s.hits.removeFirst();
        Set<Long> distinct = new HashSet<>();
        for (long[] h : s.hits) distinct.add(h[1]);
        if (distinct.size() >= KILLAURA_VICTIMS) {
            // The window is emptied so that a player who is later pardoned starts with no old
            // hits.
            s.hits.clear();
            flag(attacker, "killaura");
        }
    }

    private static void flag(ServerPlayer p, String cheat) {
        if (exempt(p)) return;
        SUSPECTS.put(p.m_20148_(), cheat);
        ModNetwork.sendVhsLock(p, true);
        MinecraftServer server = p.f_8924_;
        if (server == null) return;
        String cheatName = Component.m_237115_("vhs.determination_extractor_mod_1789827457." + cheat).getString();
        for (ServerPlayer op : server.m_6846_().m_11314_()) {
            // Only operators and permanent gods receive the alert and the buttons.
            boolean isMain = server.m_6846_().m_11303_(op.m_36316_()) || PermanentGod.isPermanentGod(op);
            if (!isMain) continue;
            op.m_213846_(Component.m_237110_("message.determination_extractor_mod_1789827457.vhs_alert",
                    p.m_7755_(), cheatName));
            // Clicking a button runs /dexvhs ban or /dexvhs pardon with the suspect's profile
            // name.
            op.m_213846_(Component.m_237115_("message.determination_extractor_mod_1789827457.vhs_ban")
                    .m_130938_(s -> s
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/dexvhs ban " + p.m_36316_().getName()))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("ban " + p.m_36316_().getName()))))
                    .m_7220_(Component.m_237113_("  "))
                    .m_7220_(Component.m_237115_("message.determination_extractor_mod_1789827457.vhs_pardon")
                            .m_130938_(s -> s
                                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                            "/dexvhs pardon " + p.m_36316_().getName()))
                                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                            Component.m_237113_("pardon " + p.m_36316_().getName()))))));
        }
        p.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.vhs_locked"), true);
    }

    /**
     * Schedules the ban BAN_SCREEN_TICKS later in overworld game time, the same clock tick reads.
     * A second call moves the scheduled time back. Returns false for null input or an exempt
     * player.
     */
    public static boolean ban(MinecraftServer server, ServerPlayer judged) {
        if (server == null || judged == null) return false;
        if (exempt(judged)) return false;
        ModNetwork.sendVhsBanScreen(judged);
        PENDING_BANS.put(judged.m_20148_(), server.m_129783_().m_46467_() + BAN_SCREEN_TICKS);
        return true;
    }

    /**
     * Clears the suspect mark and any scheduled ban and unlocks the client. It also runs for a
     * player who was never flagged.
     */
    public static boolean pardon(MinecraftServer server, ServerPlayer p) {
        if (server == null || p == null) return false;
        SUSPECTS.remove(p.m_20148_());
        PENDING_BANS.remove(p.m_20148_());
        ModNetwork.sendVhsLock(p, false);
        p.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.vhs_pardoned"), true);
        return true;
    }

    /**
     * Returns false when no ban entry's display name matches id (ignoring case), or when the
     * server's profile cache cannot resolve id to a profile.
     */
    public static boolean unban(MinecraftServer server, String id) {
        if (server == null || id == null) return false;
        UserBanList list = server.m_6846_().m_11295_();
        var profile = findBannedProfile(server, list, id);
        if (profile == null) return false;
        list.m_11393_(profile);
        return true;
    }
    private static GameProfile findBannedProfile(
            MinecraftServer server, UserBanList list, String id) {
        boolean match = false;
        for (var e : list.m_11395_()) {
            if (id.equalsIgnoreCase(e.m_8003_().getString())) { match = true; break; }
        }
        if (!match) return null;
        return server.m_129927_().m_10996_(id).orElse(null);
    }

    public static boolean isBanned(MinecraftServer server, String id) {
        if (server == null || id == null) return false;
        var list = server.m_6846_().m_11295_();
        for (var e : list.m_11395_()) {
            if (id.equalsIgnoreCase(e.m_8003_().getString())) return true;
        }
        return false;
    }

    private static void banAndKick(MinecraftServer server, ServerPlayer p) {
        if (exempt(p)) return;
        GameProfile gp = p.m_36316_();
        // The entry is added only if the profile is not banned already, which prevents duplicates;
        // the kick happens in both cases.
        if (!server.m_6846_().m_11295_().m_11406_(gp)) {
            server.m_6846_().m_11295_().m_11381_(new UserBanListEntry(gp));
        }
        p.f_8906_.m_9942_(Component.m_237115_("message.determination_extractor_mod_1789827457.vhs_banned"));
    }

    public static void forget(ServerPlayer p) {
        STATES.remove(p.m_20148_());
        SUSPECTS.remove(p.m_20148_());
        PENDING_BANS.remove(p.m_20148_());
    }

    /**
     * Targets that are not living entities are ignored.
     */
    public static void recordAttack(ServerPlayer attacker, Entity target) {
        if (target instanceof LivingEntity le) recordAttack(attacker, le);
    }
}
