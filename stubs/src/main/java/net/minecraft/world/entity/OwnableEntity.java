// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;

public interface OwnableEntity {
    @Nullable UUID m_21805_(); // getOwnerUUID

    @Nullable default LivingEntity m_269323_() { // getOwner
        UUID id = m_21805_();
        // Null on clients here, unlike the game's player lookup.
        if (id == null || !(this instanceof Entity self) || !(self.m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(id) instanceof LivingEntity living ? living : null;
    }
}
