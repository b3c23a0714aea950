// Stand-in for Forge's net.minecraftforge.client.gui.overlay.IGuiOverlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

/** Draws a HUD element each frame. */
@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
