/*
 * Keeps a player's soul quality and revive-token count in a nested compound under PERSISTED_KEY
 * inside the player's persistent data. assignIfAbsent gives a quality once, preferring one that no
 * other online player holds. applyPassive turns the stored quality into its effect, and the token
 * methods count revives without ever storing a negative. Every access goes through persisted,
 * which creates the nested compound on first use.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class SoulQualityManager {
    public static final String PERSISTED_KEY = "PlayerPersisted";
    public static final String QUALITY_KEY = "dex_soul_quality";
    public static final String REVIVE_KEY = "dex_revive_tokens";

    private SoulQualityManager() {
    }

    /**
     * If the key is missing or holds another tag type, a fresh empty compound is attached and
     * returned, so later writes land in the player's data.
     */
    public static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (root.m_128425_(PERSISTED_KEY, Tag.TAG_COMPOUND)) {
            return root.m_128469_(PERSISTED_KEY);
        }
        CompoundTag persisted = new CompoundTag();
        root.m_128365_(PERSISTED_KEY, persisted);
        return persisted;
    }

    @Nullable
    public static SoulQuality getQuality(ServerPlayer player) {
        return SoulQuality.byName(persisted(player).m_128461_(QUALITY_KEY));
    }

    /**
     * Returns any valid stored quality unchanged; an unknown stored id is overwritten.
     */
    public static SoulQuality assignIfAbsent(ServerPlayer player) {
        CompoundTag persisted = persisted(player);
        SoulQuality existing = SoulQuality.byName(persisted.m_128461_(QUALITY_KEY));
        if (existing != null) {
            return existing;
        }
        SoulQuality assigned = chooseDistinct(player);
        persisted.m_128359_(QUALITY_KEY, assigned.id());
        return assigned;
    }

    /**
     * Only online players are checked, and reading each one through persisted may attach an empty
     * compound to them. Example: if the others hold DETERMINATION, COURAGE and JUSTICE, one of the
     * remaining four is picked uniformly. Only when all seven are held does the pick come from the
     * full set, which can repeat a quality.
     */
    private static SoulQuality chooseDistinct(ServerPlayer player) {
        EnumSet<SoulQuality> used = EnumSet.noneOf(SoulQuality.class);
        MinecraftServer server = player.f_8924_;
        if (server != null) {
            for (ServerPlayer other : List.copyOf(server.m_6846_().m_11314_())) {
                if (other == player) {
                    continue;
                }
                SoulQuality quality = SoulQuality.byName(persisted(other).m_128461_(QUALITY_KEY));
                if (quality != null) {
                    used.add(quality);
                }
            }
        }

        List<SoulQuality> available = new ArrayList<>();
        for (SoulQuality quality : SoulQuality.values()) {
            if (!used.contains(quality)) {
                available.add(quality);
            }
        }
        if (available.isEmpty()) {
            return SoulQuality.random(player.m_217043_());
        }
        return available.get(player.m_217043_().m_188503_(available.size()));
    }

    public static void applyPassive(ServerPlayer player) {
        SoulQuality quality = getQuality(player);
        if (quality == null || quality.passiveEffect() == null) {
            return;
        }
        MobEffect effect = quality.passiveEffect();
        // An existing instance of that effect, at any level or duration, is left in place rather
        // than replaced.
        if (player.m_21124_(effect) != null) {
            return;
        }
        // A duration of -1 is the infinite duration; the effect is ambient, shows no particles and
        // keeps its icon.
        player.m_7292_(new MobEffectInstance(effect, -1, quality.passiveAmplifier(), true, false, true));
    }

    public static int getReviveTokens(ServerPlayer player) {
        return persisted(player).m_128451_(REVIVE_KEY);
    }

    public static void addReviveTokens(ServerPlayer player, int amount) {
        CompoundTag persisted = persisted(player);
        // Negative amounts subtract, with the result floored at 0: 2 plus -5 stores 0.
        persisted.m_128405_(REVIVE_KEY, Math.max(0, persisted.m_128451_(REVIVE_KEY) + amount));
    }

    public static boolean consumeReviveToken(ServerPlayer player) {
        CompoundTag persisted = persisted(player);
        int tokens = persisted.m_128451_(REVIVE_KEY);
        // At zero or below, nothing changes and false is returned.
        if (tokens <= 0) {
            return false;
        }
        persisted.m_128405_(REVIVE_KEY, tokens - 1);
        return true;
    }
}
