// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The level as the client holds it. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    /** Stand-in's own: the entities the client knows, set by the stand-in's client from the server's view. */
    public void setEntities(List<? extends Entity> shown) {
        entities.clear();
        entities.addAll(shown);
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() { return new ArrayList<>(entities); }

    /** players */
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }
}
