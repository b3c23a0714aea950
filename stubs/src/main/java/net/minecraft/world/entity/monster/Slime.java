// Stand-in for Minecraft's net.minecraft.world.entity.monster.Slime.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * No sizes or splitting here.
 */
public class Slime extends Mob implements Enemy {
    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }
}
