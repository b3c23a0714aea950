// Stand-in for Forge's net.minecraftforge.entity.PartEntity.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** A sub-entity of a multipart entity (e.g. a dragon's part); hits on it go to the parent. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
