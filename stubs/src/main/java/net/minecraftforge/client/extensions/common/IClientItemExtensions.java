// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientItemExtensions.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side hooks an item hands out through Item.initializeClient. */
public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
