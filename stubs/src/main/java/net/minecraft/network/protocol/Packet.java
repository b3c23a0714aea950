// Stand-in for Minecraft's net.minecraft.network.protocol.Packet.
package net.minecraft.network.protocol;

/** A packet for listener type T; the stand-in sends none over a wire, it only hands them on. */
public interface Packet<T> {
}
