// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a message; draws a frame and its message, takes clicks and typed characters. */
public abstract class AbstractWidget {
    protected int x, y, width, height;
    protected Component message;
    /** visible */
    public boolean f_93624_ = true;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setY */
    public void m_253211_(int y) { this.y = y; }

    /** isFocused */
    public boolean m_93696_() { return focused; }

    // ---- stand-in's own input and drawing (the screen forwards to these) ----

    public int getX() { return x; }

    public int getY() { return y; }

    public Component getMessage() { return message; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isMouseOver(double mx, double my) {
        return f_93624_ && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** A click inside the widget runs onClick; returns whether it was taken. */
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public boolean charTyped(char c) { return false; }

    protected void onClick(double mx, double my) {}

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) renderWidget(g);
    }

    protected void renderWidget(GuiGraphics g) {
        g.m_280509_(x, y, x + width, y + height, 0xFF404040);
    }
}
