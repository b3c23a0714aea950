// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl.
package net.minecraft.world.entity.ai.control;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    @Nullable private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity entity, float maxYRotChange, float maxXRotChange) {  // setLookAt(entity, ...)
        wanted = entity.m_146892_();
    }

    /** Stand-in helper for the mob's tick: turns the head straight at the wanted point, once. */
    public void tick() {
        if (wanted == null) return;
        Vec3 d = wanted.m_82546_(mob.m_146892_());
        double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        mob.m_5616_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, h)));
        wanted = null;
    }
}
