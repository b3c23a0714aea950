// Stand-in for Minecraft's net.minecraft.world.entity.TraceableEntity.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface TraceableEntity {
    @Nullable Entity m_19749_();
}
