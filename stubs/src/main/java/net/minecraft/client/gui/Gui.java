// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** The in-game HUD. */
public class Gui {
    protected final Minecraft minecraft;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    /** getFont */
    public Font m_93082_() { return minecraft.f_91062_; }
}
