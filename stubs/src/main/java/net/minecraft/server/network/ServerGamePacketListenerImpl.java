// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection; disconnecting records the reason and takes the player off the list (queued). */
public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    private final MinecraftServer server;
    public Component disconnectReason;
    /** Packets sent to the client, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) { sent.add(packet); }

    /** Teleports the player to a position and rotation. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { f_9743_.m_7678_(x, y, z, yRot, xRot); }

    /** Kicks the player: the connection closes now, the player leaves the list when the server next handles
     *  its connections (the queued work at the end of the tick), not inside the caller. */
    public void m_9942_(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        server.execute(() -> server.m_6846_().m_11286_(f_9743_));
    }
}
