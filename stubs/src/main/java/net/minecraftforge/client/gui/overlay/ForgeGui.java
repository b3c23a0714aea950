// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

/** The HUD that draws the registered overlays. */
public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) { super(minecraft); }
}
