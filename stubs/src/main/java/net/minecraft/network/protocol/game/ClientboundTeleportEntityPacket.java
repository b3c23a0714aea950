// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final double x, y, z;
    /**
     * Rotations stay floats here, unlike Minecraft, which packs each into one byte.
     */
    private final float yRot, xRot;

    public ClientboundTeleportEntityPacket(Entity e) {
        this.id = e.m_19879_();
        this.x = e.m_20185_();
        this.y = e.m_20186_();
        this.z = e.m_20189_();
        this.yRot = e.m_146908_();
        this.xRot = e.m_146909_();
    }

    @Override public String toString() {
        return "TeleportEntity{id=" + id + ", pos=" + x + "," + y + "," + z + ", rot=" + yRot + "," + xRot + "}";
    }
}
