// Stand-in for Minecraft's net.minecraft.world.level.Explosion.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

/** An explosion as asked for; the stand-in records it and applies nothing. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire;
    }
}
