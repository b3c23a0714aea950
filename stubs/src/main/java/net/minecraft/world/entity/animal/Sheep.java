// Stand-in for Minecraft's net.minecraft.world.entity.animal.Sheep.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * No wool, colour or shearing here.
 */
public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }
}
