// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A screen: a title and widgets laid out by init; forwards clicks and typing to its widgets. */
public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    @Nullable protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** init(minecraft, width, height): sizes the screen, clears its widgets and runs init */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {}

    /** clearWidgets */
    protected void m_169413_() { widgets.clear(); }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render: draws the widgets */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) w.render(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground: darkens the whole screen */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /** onClose: back to the game */
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    // ---- stand-in's own input ----

    public List<AbstractWidget> widgets() { return Collections.unmodifiableList(widgets); }

    /** The topmost visible widget under the mouse takes the click and the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget w = widgets.get(i);
            if (w.isMouseOver(mouseX, mouseY)) {
                for (AbstractWidget o : widgets) o.setFocused(o == w);
                return w.mouseClicked(mouseX, mouseY, button);
            }
        }
        for (AbstractWidget o : widgets) o.setFocused(false);
        return false;
    }

    /** A typed character goes to the focused widget. */
    public boolean charTyped(char c) {
        for (AbstractWidget w : widgets) if (w.m_93696_()) return w.charTyped(c);
        return false;
    }
}
