// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Fireball;

public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource genericKill = new DamageSource(DamageTypes.GENERIC_KILL);
    private final DamageSource magic = new DamageSource(DamageTypes.MAGIC);
    private final DamageSource onFire = new DamageSource(DamageTypes.ON_FIRE);
    private final DamageSource outOfWorld = new DamageSource(DamageTypes.f_268724_);
    private final DamageSource starve = new DamageSource(DamageTypes.f_268441_);

    public DamageSource m_269264_() { return generic; }
    public DamageSource m_287172_() { return genericKill; }
    public DamageSource m_269425_() { return magic; }
    public DamageSource m_269549_() { return onFire; }
    public DamageSource m_269341_() { return outOfWorld; }
    public DamageSource m_269064_() { return starve; }
    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource m_269390_(Entity projectile, @Nullable Entity thrower) { return new DamageSource(DamageTypes.THROWN, projectile, thrower); }
    /**
     * With no owner, the game's source names the fireball as its causing entity too; here the
     * causing entity stays null.
     */
    public DamageSource m_269453_(Fireball fireball, @Nullable Entity owner) {
        return new DamageSource(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner);
    }
    public DamageSource m_269093_(@Nullable Entity direct, @Nullable Entity causing) {  // explosion
        return new DamageSource(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
    public DamageSource m_269036_(Entity direct, @Nullable Entity causing) {  // indirect magic
        return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }
}
