// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Fireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Fireball extends AbstractHurtingProjectile {
    public Fireball(EntityType<? extends Fireball> type, Level level) { super(type, level); }
}
