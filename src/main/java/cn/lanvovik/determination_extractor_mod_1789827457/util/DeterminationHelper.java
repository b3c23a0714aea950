package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class DeterminationHelper {
    public static final String DETERMINATION_KEY = "Determination";
    public static final int MAX_DETERMINATION = 100;
    public static final String HP_MODS_KEY = "dex_hp_mods";
    public static final String DRAINED_BY_KEY = "dex_drained_by";
    public static final String DRAINED_BOSS_KEY = "dex_drained_boss";

    private DeterminationHelper() {}

    public static int getDetermination(ItemStack stack) {
        return stack.m_41784_().m_128451_(DETERMINATION_KEY);
    }

    public static void setDetermination(ItemStack stack, int value) {
        // The stored value is clamped to 0..MAX_DETERMINATION, so 95 plus 20 is stored as 100, and
        // a negative result is stored as 0.
        stack.m_41784_().m_128405_(DETERMINATION_KEY, Mth.m_14045_(value, 0, MAX_DETERMINATION));
    }

    public static void addDetermination(ItemStack stack, int amount) {
        // A negative amount subtracts. Because the setter clamps, overdrawing stops at 0 and
        // overfilling stops at 100.
        setDetermination(stack, getDetermination(stack) + amount);
    }

    /**
     * Grants max-HP as an ADDITION attribute modifier, heals by the same amount when positive,
     * and records its uuid on the entity so the modifier can be removed later.
     */
    public static void addMaxHealthBonus(LivingEntity entity, double amount) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        // With no max-health attribute or a zero amount, nothing is applied and nothing is
        // recorded.
        if (attribute == null || amount == 0) return;

        // Each call gets a fresh uuid, so repeated bonuses stack as separate modifiers that can
        // each be removed.
        UUID uuid = UUID.randomUUID();
        attribute.m_22125_(new AttributeModifier(
                uuid,
                "determination_hp_bonus",
                amount,
                AttributeModifier.Operation.ADDITION));
        if (amount > 0) {
            entity.m_5634_((float) amount);
        }
        recordHpMod(entity, uuid);
    }

    /**
     * Changes max-HP by the given amount as an ADDITION attribute modifier (without healing)
     * and records its uuid on the entity so the modifier can be removed later.
     */
    public static void addMaxHealthPenalty(LivingEntity entity, double amount) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        if (attribute == null || amount == 0) return;

        UUID uuid = UUID.randomUUID();
        attribute.m_22125_(new AttributeModifier(
                uuid,
                "determination_extraction_penalty",
                amount,
                AttributeModifier.Operation.ADDITION));
        recordHpMod(entity, uuid);
    }

    /**
     * Keeps the entity at most five blocks above the ground below it.
     */
    public static void clampToGroundLimit(Entity soul) {
        // This runs only on the server side.
        if (soul.m_9236_().f_46443_ || !(soul.m_9236_() instanceof ServerLevel level)) return;

        int groundY = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(soul.m_20185_()),
                Mth.m_14107_(soul.m_20189_()));
        // When the column reports no ground above the level's lowest height, no height limit is
        // applied.
        if (groundY <= level.m_141937_()) return;

        double limitY = groundY + 5.0D;
        if (soul.m_20186_() > limitY) {
            soul.m_6034_(soul.m_20185_(), limitY, soul.m_20189_());
            Vec3 motion = soul.m_20184_();
            // Upward motion is cut to zero so the entity does not rise past the limit again next
            // tick. Downward motion is kept.
            soul.m_20334_(motion.f_82479_, Math.min(motion.f_82480_, 0.0D), motion.f_82481_);
        }
    }

    /**
     * Reverses every max-HP modifier this mod previously applied to the entity and
     * clears the bookkeeping list.
     */
    public static void clearMaxHealthBonuses(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_(HP_MODS_KEY)) return;

        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        // 8 = string tag type
        ListTag mods = tag.m_128437_(HP_MODS_KEY, 8);
        if (attribute != null) {
            for (int i = 0; i < mods.size(); i++) {
                try {
                    attribute.m_22120_(UUID.fromString(mods.m_128778_(i)));
                } catch (IllegalArgumentException ignored) {
                    // Malformed uuid in tag data; skip it.
                }
            }
        }
        // The record is dropped even when the attribute is absent.
        tag.m_128473_(HP_MODS_KEY);
    }

    private static void recordHpMod(LivingEntity entity, UUID uuid) {
        CompoundTag tag = entity.getPersistentData();
        ListTag mods = tag.m_128437_(HP_MODS_KEY, 8);
        mods.add(StringTag.m_129297_(uuid.toString()));
        // The list is written back so that a list created for a missing key is actually stored.
        tag.m_128365_(HP_MODS_KEY, mods);
    }
}
