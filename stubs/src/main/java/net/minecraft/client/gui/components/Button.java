// Stand-in for Minecraft's net.minecraft.client.gui.components.Button.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button: a click runs its press action. */
public class Button extends AbstractWidget {
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override
    protected void onClick(double mx, double my) { onPress.onPress(this); }

    @Override
    protected void renderWidget(GuiGraphics g) {
        super.renderWidget(g);
        // Draws a flat grey fill and a centred white label; Minecraft's button draws a textured
        // frame and scrolls long labels, greyed out when inactive.
        g.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
