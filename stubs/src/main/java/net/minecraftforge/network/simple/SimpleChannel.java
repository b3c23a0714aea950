// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Keeps the registered messages. Sending encodes the message into a FriendlyByteBuf, decodes a
 * copy and hands it to the handler on the receiving side, which in this JVM is called directly:
 * client-bound copies run the client handler, server-bound ones get the local client's server
 * player as sender. The last 4096 deliveries are recorded.
 */
public class SimpleChannel {
    public record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                             Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    /** One delivered copy: its direction, the player it went to (client-bound) or came from (server-bound). */
    public record Delivery(NetworkDirection direction, ServerPlayer player, Object message) {}

    private static Supplier<ServerPlayer> serverSender = () -> null;
    private static Predicate<ServerPlayer> clientReceives = p -> true;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();
    private final List<Delivery> deliveries = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /** Set by the stand-in's client: the server player behind the local client. */
    public static void setServerSender(Supplier<ServerPlayer> sender) { serverSender = sender; }

    /** Set by the stand-in's client: which players' client-bound packets reach the local client (recorded either way). */
    public static void setClientReceiver(Predicate<ServerPlayer> receives) { clientReceives = receives; }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        for (Message<?> m : messages.values())
            if (m.index() == index) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        messages.put(messageType, new Message<>(index, messageType, encoder, decoder, messageConsumer));
    }

    public <M> void sendToServer(M message) { send(PacketDistributor.SERVER.noArg(), message); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.direction() == NetworkDirection.PLAY_TO_SERVER) {
            deliver(NetworkDirection.PLAY_TO_SERVER, serverSender.get(), message);
        } else {
            for (ServerPlayer player : target.players()) deliver(NetworkDirection.PLAY_TO_CLIENT, player, message);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(NetworkDirection direction, ServerPlayer player, M message) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(message, buf);
        M copy = m.decoder().apply(buf);
        if (deliveries.size() >= 4096) deliveries.remove(0);
        deliveries.add(new Delivery(direction, player, copy));
        if (direction == NetworkDirection.PLAY_TO_CLIENT && !clientReceives.test(player)) return;
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
        m.handler().accept(copy, () -> ctx);
    }

    public List<Delivery> getDeliveries() { return Collections.unmodifiableList(deliveries); }
}
