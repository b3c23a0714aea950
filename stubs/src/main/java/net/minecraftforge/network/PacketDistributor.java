// Stand-in for Forge's net.minecraftforge.network.PacketDistributor.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** A target kind; {@code with} binds its argument and gives the receivers of a packet. */
public class PacketDistributor<T> {
    /** One player's client. */
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, player -> List.of(player));
    /** The server; the sender is the player of the local client (set by the stand-in's client). */
    public static final PacketDistributor<Void> SERVER =
            new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER, v -> List.of());

    private final NetworkDirection direction;
    private final Function<T, List<ServerPlayer>> receivers;

    private PacketDistributor(NetworkDirection direction, Function<T, List<ServerPlayer>> receivers) {
        this.direction = direction;
        this.receivers = receivers;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(direction, receivers.apply(input.get()));
    }

    public PacketTarget noArg() { return new PacketTarget(direction, receivers.apply(null)); }

    /** Client-bound: the players whose clients receive it. Server-bound: no list. */
    public record PacketTarget(NetworkDirection direction, List<ServerPlayer> players) {}
}
