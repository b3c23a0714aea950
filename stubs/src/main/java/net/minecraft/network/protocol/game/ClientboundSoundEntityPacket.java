// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSoundEntityPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class ClientboundSoundEntityPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final int entityId;
    private final float volume, pitch;

    public ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, Entity entity,
                                        float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.entityId = entity.m_19879_();
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override public String toString() {
        return "SoundEntity{sound=" + sound.m_203334_() + ", source=" + source + ", entity=" + entityId
            + ", volume=" + volume + ", pitch=" + pitch + "}";
    }
}
