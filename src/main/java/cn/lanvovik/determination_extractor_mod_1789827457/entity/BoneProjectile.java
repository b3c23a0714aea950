package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Thrown bone projectile. A hit deals {@link #DAMAGE} piercing damage
 * ({@code CombatHelper.applyPiercingDamage}). If the shooter wears the Judgment Eye and the target
 * did not just dodge, the hit also deals the eye's percentage true damage and applies
 * {@link ModEffects#KR}. Creative players ignore it.
 */
public class BoneProjectile extends ThrowableItemProjectile {

    /** Piercing damage per bone hit. */
    public static final float DAMAGE = 1.0f;

    public BoneProjectile(EntityType<? extends BoneProjectile> type, Level level) {
        super(type, level);
    }

    public BoneProjectile(EntityType<? extends BoneProjectile> type, LivingEntity thrower, Level level) {
        super(type, thrower, level);
    }

    public BoneProjectile(EntityType<? extends BoneProjectile> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
    }

    // Thrown as a real item so it renders as a bone; no gravity so it flies as a straight bullet.
    @Override protected Item m_7881_() { return Items.f_42500_; }
    @Override protected float m_7139_() { return 0.0f; }

    private ParticleOptions getParticle() {
        ItemStack stack = this.m_37454_();
        // An empty stack falls back to a plain particle type.
        return stack.m_41619_() ? ParticleTypes.f_123754_ : new ItemParticleOption(ParticleTypes.f_123752_, stack);
    }

    @Override
    public void m_7822_(byte id) {
        // Event 3 is broadcast from the server just before removal. Each client spawns 6
        // motionless particles at the projectile.
        if (id == 3) {
            ParticleOptions particle = this.getParticle();
            for (int i = 0; i < 6; ++i) {
                this.m_9236_().m_7106_(particle, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        // Non-living targets and the shooter itself take no damage.
        if (!(target instanceof LivingEntity living) || living == this.m_19749_()) return;

        // Base hit: piercing damage from the shooter.
        CombatHelper.applyPiercingDamage(living, DAMAGE, this.m_269291_().m_269390_(this, this.m_19749_()), this.m_19749_());

        // Judgment Eye wearer: percentage true damage plus KR, unless the target just dodged.
        if (this.m_19749_() instanceof ServerPlayer judge && JudgmentEyeItem.isWorn(judge)) {
            // A dodge skips both the true damage and KR.
            if (!StaminaManager.justDodged(living)) {
                // True damage only lands if the target survived the piercing hit. KR is applied
                // even if it did not.
                if (living.m_6084_()) {
                    CombatHelper.applyTrueDamage(living, JudgmentEyeItem.percentDamage(living), judge);
                }
                living.m_147215_(new net.minecraft.world.effect.MobEffectInstance(
                        ModEffects.KR.get(),
                        JudgmentEyeItem.krDurationTicks(living),
                        0, false, true, true), judge);
            }
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Removal is server-side only. The status event goes out first so clients still show the
        // burst.
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_7605_(this, (byte) 3);
            this.m_146870_();
        }
    }
}
