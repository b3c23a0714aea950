// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Only packet broadcasting is used; packets are recorded with the entity they concern. */
public class ServerChunkCache {
    public record Sent(Entity entity, Packet<?> packet) {}

    public final ServerLevel level;
    public final List<Sent> sent = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public void m_8394_(Entity entity, Packet<?> packet) { sent.add(new Sent(entity, packet)); }
}
