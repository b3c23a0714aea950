// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory.
package net.minecraftforge.event;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ForgeEventFactory {
    /** The stand-in has no mob-griefing event or game rule: griefing is allowed, as by default. */
    public static boolean getMobGriefingEvent(Level level, @Nullable Entity entity) { return true; }
}
