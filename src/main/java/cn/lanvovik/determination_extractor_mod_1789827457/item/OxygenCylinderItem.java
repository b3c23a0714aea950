package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.FengyunManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

/**
 * Oxygen Cylinder Wholesaler. Using it refills stamina, followed by a cooldown unless the user
 * is a free caster.
 *
 * While carried it can trigger a last stand: the player is left at 1 HP, made invulnerable and
 * an ULB3 loop starts; stamina drains every tick and health is held at 1. When stamina runs out
 * the last stand ends.
 */
public class OxygenCylinderItem extends Item {

    /** 3 min of invulnerability. */
    public static final int INVULNERABLE_TICKS = 3600;
    public static final float MAX_HEALTH_LOSS = 0.5F;
    /** NBT key: set while the last stand is active. */
    public static final String LAST_STAND_KEY = "oxy_last_stand";
    /** NBT key: set when the last stand triggers. */
    public static final String TRIGGERED_KEY = "dex_oxy_triggered";
    /** Stamina points drained per tick during the last stand. */
    public static final float STAMINA_DRAIN_PER_TICK = 0.05F;
    /** Cooldown after a refill, in ticks (2 min). */
    public static final int REFILL_COOLDOWN_TICKS = 2400;
    /** Length of the ULB3 sound loop, in ticks. */
    public static final int ULB3_LOOP_TICKS = 4875;

    /**
     * A fixed UUID lets the penalty modifier be found and replaced instead of stacked.
     */
    private static final UUID PENALTY_UUID = UUID.fromString("8f0d2c4a-6b31-4a17-9c2e-1d5b7a3e6f10");
    private static final String PENALTY_KEY = "oxy_hp_penalty";
    /**
     * Holds an absolute game time INVULNERABLE_TICKS after the grant, not a countdown.
     */
    private static final String INVULNERABLE_UNTIL = "oxy_invuln_until";

    public OxygenCylinderItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.oxygen_cylinder_wholesaler")
                .m_130940_(ChatFormatting.GRAY));
    }

    /** Using the cylinder refills stamina unless it is on cooldown. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            // The client only reports success; the refill happens on the server.
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // Free casters ignore the cooldown; everyone else may refill only while no cooldown runs.
        if (player instanceof ServerPlayer sp
                && (DeterminationExtractorItem.isFreeCaster(player)
                    || !player.m_36335_().m_41519_(this))) {
            refillStamina(sp);
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        // On cooldown the use fails and nothing changes.
        return InteractionResultHolder.m_19100_(stack);
    }

    /** Using it on a block does the same. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A block use can come without a player; then nothing happens.
        if (player == null) return InteractionResult.PASS;
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp
                && (DeterminationExtractorItem.isFreeCaster(player)
                    || !player.m_36335_().m_41519_(this))) {
            refillStamina(sp);
            player.m_6674_(context.m_43724_());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }

    /** Fills stamina to max and starts the cooldown unless the player is a free caster. */
    public static void refillStamina(ServerPlayer player) {
        // Sets stamina to max rather than adding, so a refill never overshoots.
        StaminaManager.setStamina(player, StaminaManager.getMax(player));
        if (!DeterminationExtractorItem.isFreeCaster(player)) {
            // The cooldown is on the item type, so it covers every cylinder stack and both use
            // paths.
            player.m_36335_().m_41524_(ModItems.OXYGEN_CYLINDER_WHOLESALER.get(), REFILL_COOLDOWN_TICKS);
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123767_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    20, 0.4, 0.5, 0.4, 0.05);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12320_, SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.oxygen_refill"), true);
    }

    /** True if the cylinder is in a Curios slot or anywhere in a player's inventory. */
    public static boolean isEquipped(LivingEntity entity) {
        if (CuriosCompat.isEquipped(entity, ModItems.OXYGEN_CYLINDER_WHOLESALER.get())) return true;
        if (entity instanceof Player player) {
            return player.m_150109_().m_36063_(new ItemStack(ModItems.OXYGEN_CYLINDER_WHOLESALER.get()));
        }
        return false;
    }

    /** Reduces the hit so the player is left at 1 HP, then starts the last stand. */
    public static void triggerLastStand(ServerPlayer player, LivingDamageEvent event) {
        float current = player.m_21223_();
        // leave exactly 1 HP
        event.setAmount(Math.max(0.0F, current - 1.0F));
        startLastStand(player);
    }

    /** Starts the last stand without a hit to absorb, dropping health to 1 first. */
    public static void triggerLastStandNow(ServerPlayer player) {
        if (player.m_21223_() > 1.0F) {
            // Only lowers health; a player already at or below 1 keeps it.
            player.m_21153_(1.0F);
        }
        startLastStand(player);
    }

    private static void startLastStand(ServerPlayer player) {
        // LAST_STAND_KEY is cleared when the last stand ends; TRIGGERED_KEY is never cleared here,
        // so it records that a trigger happened.
        player.getPersistentData().m_128379_(LAST_STAND_KEY, true);
        player.getPersistentData().m_128379_(TRIGGERED_KEY, true);
        player.m_20331_(true);
        // Duration -1 makes the effect infinite; it is removed explicitly when stamina runs out.
        player.m_7292_(new MobEffectInstance(ModEffects.OXY_LAST_STAND.get(), -1, 0, false, false));
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457.oxygen_last_stand"), true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123767_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                    40, 0.5, 0.6, 0.5, 0.4);
        }
        // The last stand starts on full stamina, which the per-tick drain then burns down. For
        // example, a max of 20 at 0.05 per tick lasts 400 ticks, or 20 s. This also starts the
        // refill cooldown for non-free casters.
        refillStamina(player);
        SoundLoopManager.start(player, ModSounds.ULB3, ULB3_LOOP_TICKS);
    }

    /** True while the last stand is active. */
    public static boolean isLastStand(ServerPlayer player) {
        return player.getPersistentData().m_128471_(LAST_STAND_KEY);
    }

    private static void clearHarmfulEffects(ServerPlayer player) {
        // Harmful effects are collected first and removed afterwards, so the effect collection is
        // not changed while it is iterated.
        List<MobEffect> harmful = new ArrayList<>();
        for (MobEffectInstance instance : player.m_21220_()) {
            if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                harmful.add(instance.m_19544_());
            }
        }
        for (MobEffect effect : harmful) {
            player.m_21195_(effect);
        }
    }

    private static void grantInvulnerability(ServerPlayer player) {
        player.getPersistentData().m_128356_(INVULNERABLE_UNTIL,
                player.m_9236_().m_46467_() + INVULNERABLE_TICKS);
        player.m_20331_(true);
    }

    private static double getPersistedPenalty(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // Type 10 is an NBT compound; a missing or differently typed tag reads as no penalty.
        if (!root.m_128425_("PlayerPersisted", 10)) return 0.0;
        return root.m_128469_("PlayerPersisted").m_128459_(PENALTY_KEY);
    }

    private static void setPersistedPenalty(ServerPlayer player, double total) {
        CompoundTag root = player.getPersistentData();
        // Reuses the existing compound so other entries in it are kept; it is put back on root in
        // case it was newly made.
        CompoundTag persisted = root.m_128425_("PlayerPersisted", 10)
                ? root.m_128469_("PlayerPersisted") : new CompoundTag();
        persisted.m_128347_(PENALTY_KEY, total);
        root.m_128365_("PlayerPersisted", persisted);
    }

    /** Re-applies the (clamped) max-health penalty idempotently. */
    private static void applyPenaltyModifier(ServerPlayer player, double total) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22276_);
        if (attr == null) return;
        // never push the player's max health below 1
        double cap = Math.min(total, Math.max(0.0, attr.m_22115_() - 1.0));
        // Adding a modifier whose UUID is already present throws, so the old one is removed first;
        // this keeps repeated calls idempotent.
        if (attr.m_22111_(PENALTY_UUID) != null) {
            attr.m_22120_(PENALTY_UUID);
        }
        attr.m_22125_(new AttributeModifier(
                PENALTY_UUID, "oxygen_cylinder_hp_penalty", -cap,
                AttributeModifier.Operation.ADDITION));
    }

    /**
     * Runs every tick during the last stand: keeps the player invulnerable, drains stamina and
     * holds health at 1. Once stamina runs out, a player meeting FengyunManager's all-three
     * condition has a 50% chance to pass into Fengyun; otherwise the last stand ends and soul
     * mechanics begin.
     */
    public static void tickInvulnerability(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Returns at once without the flag, so it can run every tick for every player.
        if (!data.m_128471_(LAST_STAND_KEY)) return;

        // Re-asserts invulnerability each tick in case something else cleared it.
        if (!player.m_20147_()) {
            player.m_20331_(true);
        }

        // A failed consume is what ends the last stand.
        if (!StaminaManager.consume(player, STAMINA_DRAIN_PER_TICK)) {
            if (FengyunManager.hasAllThree(player)
                    && player.m_217043_().m_188501_() < 0.5F) {
                // The Fengyun path clears only the flag; invulnerability, the effect and the sound
                // loop are left as they are.
                data.m_128473_(LAST_STAND_KEY);
                FengyunManager.start(player);
                return;
            }
            // last stand over: invulnerability, effect and sound loop end, soul mechanics take over
            data.m_128473_(LAST_STAND_KEY);
            player.m_20331_(false);
            player.m_21195_(ModEffects.OXY_LAST_STAND.get());
            SoundLoopManager.stop(player);
            SoulMechanics.begin(player, (ServerLevel) player.m_9236_(), player.m_20182_());
            return;
        }

        // health stays at 1 while the last stand lasts
        if (player.m_21223_() > 1.0F) {
            player.m_21153_(1.0F);
        }
    }
}
