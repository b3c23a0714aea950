// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: a click focuses it, typed characters are appended when the filter accepts the result. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setText(value.substring(0, maxLength));
    }

    /** setValue: taken when the filter accepts it, cut to the maximum length */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        setText(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setResponder: told every new value */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** getValue */
    public String m_94155_() { return value; }

    private void setText(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    @Override
    protected void onClick(double mx, double my) { setFocused(true); }

    @Override
    public boolean charTyped(char c) {
        if (!m_93696_() || value.length() >= maxLength) return false;
        String next = value + c;
        if (!filter.test(next)) return false;
        setText(next);
        return true;
    }

    /** Stand-in's own: backspace, removes the last character. */
    public void erase() {
        if (m_93696_() && !value.isEmpty() && filter.test(value.substring(0, value.length() - 1)))
            setText(value.substring(0, value.length() - 1));
    }

    @Override
    protected void renderWidget(GuiGraphics g) {
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280614_(font, Component.m_237113_(value), x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }
}
