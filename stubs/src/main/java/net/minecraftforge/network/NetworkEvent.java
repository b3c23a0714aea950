// Stand-in for Forge's net.minecraftforge.network.NetworkEvent.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** What a packet handler is given: direction, sender (server-bound only), handled flag. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        @Nullable
        public ServerPlayer getSender() { return sender; }

        /** The stand-in delivers packets on the game thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public boolean getPacketHandled() { return packetHandled; }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
    }
}
