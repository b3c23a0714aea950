// Stand-in for Minecraft's net.minecraft.world.entity.animal.SnowGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Extends PathfinderMob directly; vanilla goes through AbstractGolem and throws snowballs.
 */
public class SnowGolem extends PathfinderMob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) { super(type, level); }
}
