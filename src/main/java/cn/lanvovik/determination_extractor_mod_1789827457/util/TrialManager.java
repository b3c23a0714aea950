/*
 * Tracks small player groups in per-player persisted NBT from SoulQualityManager. Every member
 * stores the leader's UUID string under LEADER_KEY, and only the leader also stores the ordered
 * member list under MEMBERS_KEY, starting with itself. startTrial creates a group, invite and
 * leave edit the leader's list, and disband or leave clear member data. tick runs per player to
 * reconcile a member against an online leader's list and to add or remove two fixed-ID attribute
 * modifiers. Other players are reached through the server's online list, so an offline player's
 * data stays unchanged until a later call reaches them.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Three-player trial:
 * Members gain +10% max HP and +50% attack damage.
 */
public final class TrialManager {

    /**
     * MAX_MEMBERS counts the leader, whom startTrial lists first, so a leader can add two others.
     */
    public static final String LEADER_KEY = "dex_trial_leader";
    public static final String MEMBERS_KEY = "dex_trial_members";
    public static final int MAX_MEMBERS = 3;

    /**
     * Fixed modifier IDs let applyAttributes detect an existing modifier and removeAttributes find
     * it again, so repeated ticks never add it twice.
     */
    private static final java.util.UUID HP_UUID =
            java.util.UUID.fromString("d1a2b3c4-0001-4000-8000-000000000001");
    private static final java.util.UUID ATTACK_UUID =
            java.util.UUID.fromString("d1a2b3c4-0002-4000-8000-000000000002");

    private TrialManager() {
    }

    /**
     * @return the trial leader's UUID, or {@code null} when not in a trial
     */
    @Nullable
    public static UUID getLeader(Player player) {
        // Only ServerPlayer instances carry this data; other Player instances report no leader. A
        // missing, empty or malformed value also parses to null.
        if (player instanceof ServerPlayer serverPlayer) {
            return parse(SoulQualityManager.persisted(serverPlayer).m_128461_(LEADER_KEY));
        }
        return null;
    }

    public static boolean inTrial(Player player) {
        return getLeader(player) != null;
    }

    public static boolean isLeader(Player player) {
        UUID leader = getLeader(player);
        // A leader's LEADER_KEY holds its own UUID, set by startTrial.
        return leader != null && leader.equals(player.m_20148_());
    }

    public static boolean isSameGroup(@Nullable Player first, @Nullable Player second) {
        // A player is never counted as grouped with itself, and a null on either side gives false.
        if (first == null || second == null || first == second) {
            return false;
        }
        UUID leader = getLeader(first);
        return leader != null && leader.equals(getLeader(second));
    }

    /**
     * Overwrites this player's group data with a fresh one-entry list; players who named this
     * player's earlier group keep their own LEADER_KEY.
     */
    public static void startTrial(ServerPlayer leader) {
        CompoundTag data = SoulQualityManager.persisted(leader);
        data.m_128359_(LEADER_KEY, leader.m_20149_());
        ListTag members = new ListTag();
        members.add(StringTag.m_129297_(leader.m_20149_()));
        data.m_128365_(MEMBERS_KEY, members);
    }

    public enum InviteResult {ADDED, FULL, TARGET_BUSY, ALREADY_MEMBER}

    public static InviteResult invite(ServerPlayer leader, ServerPlayer target) {
        CompoundTag leaderData = SoulQualityManager.persisted(leader);
        // 8 is the NBT string tag type
        ListTag members = leaderData.m_128437_(MEMBERS_KEY, 8);
        String targetId = target.m_20149_();

        // Online players listed here whose leader is no longer this leader left while the leader
        // was offline, so their entries are dropped.
        MinecraftServer server = leader.f_8924_;
        // Goes backwards so removing index i does not shift entries not yet checked. Offline or
        // unparsable entries are kept.
        for (int i = members.size() - 1; i >= 0; i--) {
            UUID id = parse(members.m_128778_(i));
            ServerPlayer member = server == null || id == null ? null : server.m_6846_().m_11259_(id);
            if (member != null && !leader.m_20148_().equals(getLeader(member))) {
                members.remove(i);
            }
        }

        // Membership is checked before TARGET_BUSY because a listed member also has a leader set;
        // a leader inviting itself also gets ALREADY_MEMBER.
        for (int i = 0; i < members.size(); i++) {
            if (targetId.equals(members.m_128778_(i))) {
                return InviteResult.ALREADY_MEMBER;
            }
        }
        if (getLeader(target) != null) {
            return InviteResult.TARGET_BUSY;
        }
        // Example: a leader plus two members makes size 3, so a fourth invite returns FULL and
        // writes nothing.
        if (members.size() >= MAX_MEMBERS) {
            return InviteResult.FULL;
        }
        // The list is stored back under MEMBERS_KEY, and only then does the target get this leader
        // under LEADER_KEY.
        members.add(StringTag.m_129297_(targetId));
        leaderData.m_128365_(MEMBERS_KEY, members);
        SoulQualityManager.persisted(target).m_128359_(LEADER_KEY, leader.m_20149_());
        return InviteResult.ADDED;
    }

    /**
     * Clears the trial for every online player sharing this player's leader.
     */
    public static void disband(ServerPlayer player) {
        UUID leader = getLeader(player);
        if (leader == null) {
            return;
        }
        // The loop also reaches the leader and the caller when online, and the final clear covers
        // a null server. Offline members keep their LEADER_KEY until tick finds that the online
        // leader no longer lists them.
        MinecraftServer server = player.f_8924_;
        if (server != null) {
            for (ServerPlayer other : server.m_6846_().m_11314_()) {
                if (leader.equals(getLeader(other))) {
                    clear(other);
                }
            }
        }
        clear(player);
    }

    /**
     * Removes the player from the group; a leader leaving disbands the whole group.
     */
    public static void leave(ServerPlayer player) {
        UUID leader = getLeader(player);
        if (leader == null) {
            return;
        }
        if (leader.equals(player.m_20148_())) {
            disband(player);
            return;
        }
        // When the leader is offline, its list still names this player; invite later prunes that
        // entry once this player is online with another leader or none.
        ServerPlayer onlineLeader = player.f_8924_ == null
                ? null
                : player.f_8924_.m_6846_().m_11259_(leader);
        if (onlineLeader != null) {
            CompoundTag leaderData = SoulQualityManager.persisted(onlineLeader);
            ListTag members = leaderData.m_128437_(MEMBERS_KEY, 8);
            String id = player.m_20149_();
            // Removes every copy of the id, going backwards so removals skip no entries.
            for (int i = members.size() - 1; i >= 0; i--) {
                if (id.equals(members.m_128778_(i))) {
                    members.remove(i);
                }
            }
            leaderData.m_128365_(MEMBERS_KEY, members);
        }
        clear(player);
    }

    /**
     * Keeps attributes in sync and drops the player from the trial when the
     * online leader no longer lists them as a member.
     */
    public static void tick(ServerPlayer player) {
        UUID leader = getLeader(player);
        if (leader == null) {
            removeAttributes(player);
            return;
        }
        // The leader is never checked against a list, and a member whose leader is offline keeps
        // the group and its modifiers.
        if (!leader.equals(player.m_20148_()) && player.f_8924_ != null) {
            ServerPlayer onlineLeader = player.f_8924_.m_6846_().m_11259_(leader);
            if (onlineLeader != null && !contains(onlineLeader, player.m_20148_())) {
                // Removed from the group by the leader.
                clear(player);
                removeAttributes(player);
                return;
            }
        }
        // Called each tick, but applyAttributes adds nothing when the modifiers already exist.
        applyAttributes(player);
    }

    public static void applyAttributes(ServerPlayer player) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null && health.m_22111_(HP_UUID) == null) {
            // MULTIPLY_TOTAL scales the final value by 1 plus the amount, e.g. a value of 20
            // becomes 22 here, and an attack value of 4 becomes 6 below.
            health.m_22125_(new AttributeModifier(HP_UUID, "triple_trial_hp", 0.10,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null && attack.m_22111_(ATTACK_UUID) == null) {
            attack.m_22125_(new AttributeModifier(ATTACK_UUID, "triple_trial_attack", 0.50,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    public static void removeAttributes(ServerPlayer player) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) {
            health.m_22120_(HP_UUID);
        }
        AttributeInstance attack = player.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            attack.m_22120_(ATTACK_UUID);
        }
    }

    /**
     * Removes both keys, so a cleared leader also loses its member list, then drops the modifiers.
     */
    private static void clear(ServerPlayer player) {
        CompoundTag data = SoulQualityManager.persisted(player);
        data.m_128473_(LEADER_KEY);
        data.m_128473_(MEMBERS_KEY);
        removeAttributes(player);
    }

    private static boolean contains(ServerPlayer leader, UUID member) {
        // Type 8 selects string entries, which are compared with the UUID's string form as written
        // by startTrial and invite.
        ListTag members = SoulQualityManager.persisted(leader).m_128437_(MEMBERS_KEY, 8);
        String id = member.toString();
        for (int i = 0; i < members.size(); i++) {
            if (id.equals(members.m_128778_(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Member display names resolved per observer (online name, else cached
     * profile name, else shortened UUID), leader first.
     */
    public static List<String> memberNames(ServerPlayer observer) {
        List<String> names = new ArrayList<>();
        UUID leader = getLeader(observer);
        if (leader == null) {
            return names;
        }
        ServerPlayer leaderPlayer = observer.f_8924_ == null
                ? null
                : observer.f_8924_.m_6846_().m_11259_(leader);
        // With the leader offline, a fresh list of the leader then the observer is used, since the
        // real list lives only in the leader's data.
        ListTag members = leaderPlayer != null
                ? SoulQualityManager.persisted(leaderPlayer).m_128437_(MEMBERS_KEY, 8)
                : new ListTag();
        if (leaderPlayer == null) {
            // Fall back to showing just the leader + observer when offline.
            members.add(StringTag.m_129297_(leader.toString()));
            members.add(StringTag.m_129297_(observer.m_20149_()));
        }
        for (int i = 0; i < members.size(); i++) {
            String id = members.m_128778_(i);
            // Each raw id doubles as fallback text when it cannot be parsed or resolved.
            names.add(resolveName(observer, parse(id), id));
        }
        return names;
    }

    private static String resolveName(ServerPlayer observer, @Nullable UUID id, String fallback) {
        // Lookup order is online name, then the server's profile cache, then the shortened raw
        // string.
        if (id == null || observer.f_8924_ == null) {
            return shorten(fallback);
        }
        ServerPlayer online = observer.f_8924_.m_6846_().m_11259_(id);
        if (online != null) {
            return online.m_36316_().getName();
        }
        GameProfileCache cache = observer.f_8924_.m_129927_();
        if (cache != null) {
            Optional<GameProfile> profile = cache.m_11002_(id);
            if (profile.isPresent()) {
                return profile.get().getName();
            }
        }
        return shorten(fallback);
    }

    private static String shorten(String uuid) {
        // A 36-character UUID string shows as its first 8 characters; strings of 8 or fewer are
        // returned unchanged.
        return uuid.length() > 8 ? uuid.substring(0, 8) : uuid;
    }

    @Nullable
    private static UUID parse(String raw) {
        // Null, empty or malformed strings give null instead of an exception, so corrupt entries
        // read as absent.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
