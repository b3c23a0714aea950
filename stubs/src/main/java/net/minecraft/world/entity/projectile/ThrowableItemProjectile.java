// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableItemProjectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity thrower, Level level) { super(type, thrower, level); }

    protected abstract Item m_7881_();  // getDefaultItem
    /**
     * Always a new default-item stack; the game first returns any stack given to setItem.
     */
    public ItemStack m_37454_() { return new ItemStack(m_7881_()); }  // getItem
}
