/*
 * A mob that any server player can eat by interacting with it. The first interaction starts a
 * countdown of EAT_TICKS, each server tick lowers it and emits particles, and at zero the eater is
 * healed and fed and the entity is removed. Owner, eater and remaining ticks are kept in Forge
 * persistent data rather than in fields, so they are stored with the entity's saved data. An owner
 * set with setOwner is passed to McDOrderItem.enrage, if online, when someone else finishes the
 * meal or when the entity dies to anyone but the owner.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.item.McDOrderItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MaibaodangEntity extends PathfinderMob {
    /**
     * Read by createAttributes as the health value.
     */
    public static final float MAX_HEALTH = 50.0F;
    /**
     * Length of the eating countdown, measured in calls to m_8107_; the eater is resolved when it
     * reaches zero.
     */
    public static final int EAT_TICKS = 30;

    private static final String OWNER_KEY = "dex_mcd_owner";
    private static final String EATER_KEY = "dex_mcd_eater";
    private static final String EAT_TICKS_KEY = "dex_mcd_eat_ticks";

    public MaibaodangEntity(EntityType<? extends MaibaodangEntity> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.f_21364_ = 0;
    }

    /**
     * Starts from the Mob defaults, sets health to MAX_HEALTH, and sets the other two listed
     * attributes to 0.0 and 1.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Empty override, so nothing from the parent implementation runs here.
     */
    @Override
    protected void m_8099_() {
    }

    /**
     * The owner must be non-null because its UUID is read directly; calling again replaces the
     * stored UUID.
     */
    public void setOwner(ServerPlayer owner) {
        this.getPersistentData().m_128362_(OWNER_KEY, owner.m_20148_());
    }

    @Nullable
    private UUID getOwnerUUID() {
        CompoundTag data = this.getPersistentData();
        // Null when no owner was ever set, and every enrage path checks for that first.
        return data.m_128403_(OWNER_KEY) ? data.m_128342_(OWNER_KEY) : null;
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) {
            return InteractionResult.m_19078_(true);
        }
        // Players that are not ServerPlayer fall back to the inherited interaction and cannot
        // start a meal.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return super.m_6071_(player, hand);
        }

        CompoundTag data = this.getPersistentData();
        // Only an idle entity starts a meal: while the counter is above zero, interactions from
        // anyone are consumed without replacing the recorded eater or restarting the countdown.
        if (data.m_128451_(EAT_TICKS_KEY) <= 0) {
            data.m_128405_(EAT_TICKS_KEY, EAT_TICKS);
            data.m_128362_(EATER_KEY, serverPlayer.m_20148_());
            serverPlayer.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.mcd_eating"), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        CompoundTag data = this.getPersistentData();
        // Example: an interaction sets 30, and the thirtieth call after it brings the counter to 0
        // and finishes eating; a counter of 0 or below makes the call a no-op.
        int eat = data.m_128451_(EAT_TICKS_KEY);
        if (eat <= 0) {
            return;
        }
        eat--;
        // The decremented value is written back at once, so a save taken mid-countdown resumes
        // from the remaining ticks.
        data.m_128405_(EAT_TICKS_KEY, eat);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123753_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.6D, this.m_20189_(), 4, 0.2D, 0.2D, 0.2D, 0.02D);
            if (eat == 0) {
                this.finishEating(serverLevel);
            }
        }
    }

    private void finishEating(ServerLevel level) {
        CompoundTag data = this.getPersistentData();
        UUID eaterId = data.m_128403_(EATER_KEY) ? data.m_128342_(EATER_KEY) : null;
        data.m_128473_(EATER_KEY);
        ServerPlayer eater = eaterId == null || level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(eaterId);
        // An eater who has left the server gets no healing, but the owner check below still runs.
        if (eater != null) {
            // Fills health up to eater.m_21233_() and sets the two food values to 20 and 20.0F.
            eater.m_21153_(eater.m_21233_());
            eater.m_36324_().m_38705_(20);
            eater.m_36324_().m_38717_(20.0F);
            eater.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.mcd_eaten"), true);
            level.m_6263_(null, eater.m_20185_(), eater.m_20186_(), eater.m_20189_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        UUID owner = this.getOwnerUUID();
        // Enrages the owner when the eater is someone else or could not be found: owner A is
        // enraged when B eats, or when the eater is offline, but not when A eats.
        if (owner != null && (eater == null || !eater.m_20148_().equals(owner))) {
            ServerPlayer ownerPlayer = level.m_7654_() == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
            if (ownerPlayer != null) {
                McDOrderItem.enrage(ownerPlayer);
            }
        }
        // The entity is removed after every finished meal, whether or not the eater or the owner
        // was online.
        this.m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            UUID owner = this.getOwnerUUID();
            // Prefers source.m_7639_() and falls back to source.m_7640_() when that is null.
            Entity killer = source.m_7639_();
            if (killer == null) {
                killer = source.m_7640_();
            }
            if (owner != null && this.m_9236_() instanceof ServerLevel level && level.m_7654_() != null) {
                // A null killer or a killer that is not a Player counts as not the owner, so those
                // deaths also enrage an online owner.
                boolean byOwner = killer instanceof Player player && player.m_20148_().equals(owner);
                if (!byOwner) {
                    ServerPlayer ownerPlayer = level.m_7654_().m_6846_().m_11259_(owner);
                    if (ownerPlayer != null) {
                        McDOrderItem.enrage(ownerPlayer);
                    }
                }
            }
        }
        // The parent death handling runs after the owner check, on both client and server.
        super.m_6667_(source);
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }
}
