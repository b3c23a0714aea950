// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer.
package net.minecraft.network.syncher;

/**
 * Minecraft's write, read and copy are absent here.
 */
public interface EntityDataSerializer<T> {
    /** createAccessor */
    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
