package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Tracks potion effects granted to players by named sources and keeps each player's
 * applied effects in line with the combination of all sources currently registered.
 */
public final class DomainBuffManager {

    /** A potion effect and its amplifier (0 = level I, 1 = level II, …). */
    public record EffectSpec(MobEffect effect, int amplifier) {}

    /**
     * Keyed by player UUID, then by source name. A player's inner map is dropped as soon as its
     * last source is cleared, so empty inner maps are never kept.
     */
    private static final Map<UUID, Map<String, List<EffectSpec>>> SOURCES = new HashMap<>();
    private static final Map<UUID, Set<MobEffect>> ACTIVE = new HashMap<>();

    private DomainBuffManager() {}

    /** Register (or update) one source's effect set for a player, and recompute. */
    public static void apply(ServerPlayer player, String source, List<EffectSpec> effects) {
        Map<String, List<EffectSpec>> per = SOURCES.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
        List<EffectSpec> prev = per.get(source);
        // List.equals compares order, so the same specs in a different order count as a change and
        // replace the stored list.
        if (prev == null || !prev.equals(effects)) per.put(source, effects);
        recompute(player); // always re-applies, so effects lost to death or milk come back
    }

    /** Remove one source's contribution from a player, and recompute. */
    public static void clear(ServerPlayer player, String source) {
        Map<String, List<EffectSpec>> per = SOURCES.get(player.m_20148_());
        if (per == null) return;
        per.remove(source);
        if (per.isEmpty()) SOURCES.remove(player.m_20148_());
        recompute(player);
    }

    /** Clear one source's contribution from a whole set of players. */
    public static void clearAll(ServerLevel level, Set<UUID> players, String source) {
        // With no server nothing is cleared. Players who are not online are skipped and keep their
        // entry in SOURCES.
        if (level.m_7654_() == null) return;
        for (UUID id : players) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
            if (p != null) clear(p, source);
        }
    }

    /** Several sources can contribute the same effect type; their amplifiers are summed. */
    private static void recompute(ServerPlayer player) {
        Map<MobEffect, Integer> wanted = new HashMap<>();
        Map<String, List<EffectSpec>> per = SOURCES.get(player.m_20148_());
        if (per != null) {
            for (List<EffectSpec> specs : per.values()) {
                // Amplifiers add up across sources. Two sources at amplifier 1 and 2 give
                // amplifier 3, which is level IV.
                for (EffectSpec s : specs) wanted.merge(s.effect(), s.amplifier(), Integer::sum);
            }
        }

        // Remove effects this manager applied earlier that no source asks for any more.
        Set<MobEffect> prev = ACTIVE.getOrDefault(player.m_20148_(), new HashSet<>());
        // Only effect types this manager applied itself are removed; other effects on the player
        // are left alone.
        for (MobEffect e : new ArrayList<>(prev)) {
            if (!wanted.containsKey(e))
                player.m_21195_(e);
        }

        for (Map.Entry<MobEffect, Integer> w : wanted.entrySet()) {
            // addEffect never lowers an amplifier, so a sum that dropped replaces the old instance.
            MobEffectInstance current = player.m_21124_(w.getKey());
            if (current != null && current.m_19564_() != w.getValue()) player.m_21195_(w.getKey());
            // Infinite duration; ambient=false, visible=false, showIcon=true.
            player.m_7292_(new MobEffectInstance(w.getKey(), -1, w.getValue(), false, false, true));
        }

        // Dropping the entry when nothing is wanted keeps ACTIVE free of empty sets.
        if (wanted.isEmpty()) ACTIVE.remove(player.m_20148_());
        else ACTIVE.put(player.m_20148_(), new HashSet<>(wanted.keySet()));
    }
}
