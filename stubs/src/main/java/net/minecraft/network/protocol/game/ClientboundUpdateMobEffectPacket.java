// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectInstance;

public class ClientboundUpdateMobEffectPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final MobEffectInstance effect;

    public ClientboundUpdateMobEffectPacket(int entityId, MobEffectInstance effect) {
        this.entityId = entityId;
        this.effect = effect;
    }

    /** Stand-in's own: the entity the effect is for (read by the stand-in's client). */
    public int entityId() { return entityId; }

    /** Stand-in's own: the effect sent. */
    public MobEffectInstance effect() { return effect; }

    @Override public String toString() { return "UpdateMobEffect{entity=" + entityId + ", effect=" + effect + "}"; }
}
