// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static class ChannelBuilder {
        private ResourceLocation name;
        private Supplier<String> version = () -> "";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        public static ChannelBuilder named(ResourceLocation name) {
            ChannelBuilder b = new ChannelBuilder();
            b.name = name;
            return b;
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        /** Both sides run in this JVM with the same version, so the version checks must accept it. */
        public SimpleChannel simpleChannel() {
            String v = version.get();
            // Forge makes no such check here and compares versions with the other side on
            // connecting; this stub throws at creation.
            if (!clientAccepted.test(v) || !serverAccepted.test(v))
                throw new IllegalStateException("Channel " + name + " refuses its own version " + v);
            return new SimpleChannel(name);
        }
    }
}
