// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundStopSoundPacket.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    @Nullable private final ResourceLocation name;
    @Nullable private final SoundSource source;

    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) {
        this.name = name;
        this.source = source;
    }

    @Override public String toString() { return "StopSound{name=" + name + ", source=" + source + "}"; }
}
