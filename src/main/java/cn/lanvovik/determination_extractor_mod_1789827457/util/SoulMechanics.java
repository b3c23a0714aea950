package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.HumanSoulEntity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * 灵魂状态：没有任何东西救下的致命一击后，玩家以 1 点生命留在场上，灵魂落在原地。
 *
 * <p>The state ends in one of three ways: a Tablet revives the player at the soul, the player
 * gives up or another player collects the soul (finalizeSoul, a real death with no new soul), or
 * the soul entity disappears (despawn, logout, another level), which also finalizes. Damage is
 * left alone while the state lasts, so any further hit is a real death as well.</p>
 *
 * <p>Flags and the soul's UUID live in the player's root persistent data, so they last over a
 * relog and are gone after a real death, where clearFlags runs anyway.</p>
 */
public final class SoulMechanics {

    public static final String ACTIVE_KEY = "dex_soul_active";
    public static final String FINAL_KEY = "dex_soul_final";
    public static final String SOUL_ENTITY_KEY = "dex_soul_entity";

    private SoulMechanics() {}

    public static boolean isSoulActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_(ACTIVE_KEY);
    }

    /** 最终死亡进行中：死亡事件不再留下新的灵魂。 */
    public static boolean isFinalizing(ServerPlayer player) {
        return player.getPersistentData().m_128471_(FINAL_KEY);
    }

    /**
     * Enters the soul state and drops the player's soul at pos. The flag is set before the soul is
     * added, because the soul shatters itself on its first tick if its living owner is not in the
     * soul state. Calls while the state is already active do nothing.
     */
    public static void begin(ServerPlayer player, ServerLevel level, Vec3 pos) {
        if (isSoulActive(player) || isFinalizing(player)) return;
        CompoundTag data = player.getPersistentData();
        data.m_128379_(ACTIVE_KEY, true);
        HumanSoulEntity soul = HumanSoulEntity.create(level, pos, player.m_20148_(),
                player.m_36316_().getName(), SoulQualityManager.assignIfAbsent(player));
        // create may return null; the next tick then finds no soul and finalizes.
        if (soul != null) {
            data.m_128362_(SOUL_ENTITY_KEY, soul.m_20148_());
            level.m_7967_(soul);
        }
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.soul_state"), false);
    }

    /**
     * Holds the player at 1 health while the soul lies in the world, and finalizes once the soul
     * is gone.
     */
    public static void tickSoulState(ServerPlayer player) {
        if (!isSoulActive(player) || isFinalizing(player)) return;
        if (findSoul(player) == null) {
            finalizeSoul(player);
            return;
        }
        if (player.m_21223_() > 1.0F) {
            player.m_21153_(1.0F);
        }
    }

    /**
     * Ends the soul state with a real death. The soul is removed first; the finalizing flag makes
     * the death handler leave no new soul and clear the flags. The kill sets health to 0 and dies
     * directly, so no attack or damage handler can turn it away.
     */
    public static void finalizeSoul(ServerPlayer player) {
        if (!isSoulActive(player) || isFinalizing(player)) return;
        player.getPersistentData().m_128379_(FINAL_KEY, true);
        discardSoul(player);
        player.m_21153_(0.0F);
        player.m_6667_(player.m_269291_().m_287172_());
    }

    /** Shatters this player's soul entity if it is still in the player's level. */
    public static void discardSoul(ServerPlayer player) {
        HumanSoulEntity soul = findSoul(player);
        if (soul != null) {
            soul.shatterAndDiscard();
        }
        player.getPersistentData().m_128473_(SOUL_ENTITY_KEY);
    }

    public static void clearFlags(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(ACTIVE_KEY);
        data.m_128473_(FINAL_KEY);
        data.m_128473_(SOUL_ENTITY_KEY);
    }

    /**
     * Brings the player back where the soul lay, at full health. The caller has already shattered
     * the soul and handles the messages and the max-health bonus.
     */
    public static void reviveFromSoulState(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        clearFlags(player);
        player.m_8999_(level, x, y, z, player.m_146908_(), player.m_146909_());
        player.m_21153_(player.m_21233_());
    }

    @Nullable
    private static HumanSoulEntity findSoul(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(SOUL_ENTITY_KEY)) return null;
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        Entity entity = level.m_8791_(data.m_128342_(SOUL_ENTITY_KEY));
        if (entity instanceof HumanSoulEntity soul && !soul.m_213877_()) return soul;
        return null;
    }
}
