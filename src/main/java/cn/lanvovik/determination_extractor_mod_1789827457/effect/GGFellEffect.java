/*
 * For a server-side player, raises movement speed and attack through two attribute modifiers,
 * emits particles every other tick, and once per second drains 1 health and ignites nearby living
 * entities. The tick hook runs every tick, and the particle and per-second gates sit inside it.
 * Permanent gods lose no health, and neither same-group players nor permanent gods are ignited.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.effect;

import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

/**
 * GG倒下效果：每秒扣除自身生命，并点燃周围的实体
 */
public class GGFellEffect extends MobEffect {

    /**
     * 600 ticks, i.e. 30 seconds at 20 ticks per second.
     */
    public static final int DURATION_TICKS = 30 * 20;
    public static final UUID SPEED_UUID = UUID.fromString("b2c3d4e5-0010-4000-8000-000000000010");
    public static final UUID ATTACK_UUID = UUID.fromString("b2c3d4e5-0011-4000-8000-000000000011");
    public static final double BURN_RADIUS = 6.0;

    public GGFellEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF2A00);
        // MULTIPLY_TOTAL with 1.0 scales the final value by 1 + 1.0 × (amplifier + 1): ×2 at
        // amplifier 0, ×3 at amplifier 1.
        this.m_19472_(Attributes.f_22279_, SPEED_UUID.toString(), 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        this.m_19472_(Attributes.f_22281_, ATTACK_UUID.toString(), 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        if (!(entity instanceof ServerPlayer player)) return;

        if (player.f_19797_ % 2 == 0 && player.m_9236_() instanceof ServerLevel world) {
            world.m_8767_(ParticleTypes.f_123744_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5,
                    player.m_20189_(), 8, 0.3, 0.5, 0.3, 0.01);
            world.m_8767_(ParticleTypes.f_175834_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5,
                    player.m_20189_(), 4, 0.3, 0.5, 0.3, 0.01);
        }

        // Gates on world time rather than on the effect's remaining duration, so the drain lands
        // on every tick whose time is a multiple of 20, whenever the effect began.
        long now = player.m_9236_().m_46467_();
        if (now % 20 != 0) return;

        if (!PermanentGod.isPermanentGod(player)) {
            float newHealth = player.m_21223_() - 1.0f;
            // A drain that would reach zero applies the last point through the damage call instead
            // of setting health to zero.
            if (newHealth <= 0.0f) {
                player.m_6469_(player.m_269291_().m_269264_(), 1.0f);
            } else {
                player.m_21153_(newHealth);
            }
        }

        // The level is checked again because the earlier pattern variable only exists inside the
        // particle block.
        if (!(player.m_9236_() instanceof ServerLevel world)) return;
        // Expands the hit box by 6 blocks on every side, so the area is a box, not a sphere.
        AABB burnBox = player.m_20191_().m_82400_(BURN_RADIUS);
        List<LivingEntity> nearby = world.m_45976_(LivingEntity.class, burnBox);
        for (LivingEntity target : nearby) {
            if (target == player) continue;
            if (target.m_5833_()) continue;
            if (!target.m_6084_()) continue;
            // The group check applies only to player targets; other mobs in range are ignited.
            if (target instanceof ServerPlayer otherPlayer
                    && TrialManager.isSameGroup(player, otherPlayer)) continue;
            if (target instanceof ServerPlayer otherGod
                    && PermanentGod.isPermanentGod(otherGod)) continue;
            target.m_20254_(3);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
