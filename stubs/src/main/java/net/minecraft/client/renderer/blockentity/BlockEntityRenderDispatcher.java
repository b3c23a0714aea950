// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher.
package net.minecraft.client.renderer.blockentity;

/** Draws block entities; nothing here. */
public class BlockEntityRenderDispatcher {
}
