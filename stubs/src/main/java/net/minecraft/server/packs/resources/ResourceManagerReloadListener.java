// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener.
package net.minecraft.server.packs.resources;

/**
 * No default reload calls this here, unlike Minecraft.
 */
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager resourceManager);
}
