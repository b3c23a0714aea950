// Stand-in for Minecraft's net.minecraft.world.entity.animal.AbstractFish.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends PathfinderMob directly, while vanilla fish extend WaterAnimal.
 */
public abstract class AbstractFish extends PathfinderMob {
    protected AbstractFish(EntityType<? extends AbstractFish> type, Level level) { super(type, level); }
}
