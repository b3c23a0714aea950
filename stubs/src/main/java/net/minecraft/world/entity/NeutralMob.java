// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface NeutralMob {
    @Nullable UUID m_6120_();                 // getPersistentAngerTarget
    void m_6925_(@Nullable UUID target);      // setPersistentAngerTarget

    default void m_21662_() { // stopBeingAngry
        // Unlike the game, no remaining anger time is reset.
        m_6925_(null);
        if (this instanceof Mob mob) {
            mob.m_6703_(null);
            mob.m_6710_(null);
        }
    }
}
