// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
