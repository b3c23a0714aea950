// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/**
 * No babies, reinforcements or drowned conversion here.
 */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override
    public MobType m_6336_() { return MobType.f_21641_; } // undead
}
