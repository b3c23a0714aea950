// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    // Per entity class: the next free id (ids of a subclass follow those of its superclasses).
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: a new accessor for the class */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = nextId(owner);
        NEXT_ID.put(owner, id + 1);
        return serializer.m_135021_(id);
    }

    private static int nextId(Class<?> c) {
        if (NEXT_ID.containsKey(c)) return NEXT_ID.get(c);
        return c == Entity.class || c.getSuperclass() == null ? 0 : nextId(c.getSuperclass());
    }

    /** define: the initial value */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        values.put(id, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown data item " + id + " for " + entity);
        return (T) values.get(id);
    }

    /** set: a changed value is reported to the entity */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        T old = m_135370_(key); // must be defined
        values.put(key.m_135015_(), value);
        if (!java.util.Objects.equals(old, value)) entity.m_7350_(key);
    }
}
