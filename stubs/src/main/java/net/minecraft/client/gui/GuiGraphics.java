// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws nothing: records the text, filled rectangles and images a screen or overlay draws, in order. */
public class GuiGraphics {
    /** A string drawn at (x, y); {@code centered} when x is its centre. */
    public record Text(String text, int x, int y, int color, boolean shadow, boolean centered) {}

    /** A filled rectangle from (x1, y1) to (x2, y2), colour ARGB. */
    public record Rect(int x1, int y1, int x2, int y2, int color) {}

    /** An image (or part of one) drawn at (x, y), width by height. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {}

    private final PoseStack pose = new PoseStack();
    private final List<Object> drawn = new ArrayList<>();

    public GuiGraphics() {}

    /** Stand-in's own: everything drawn so far (Text, Rect, Blit), in order. */
    public List<Object> drawn() { return Collections.unmodifiableList(drawn); }

    /** Stand-in's own: the text drawn so far. */
    public List<Text> texts() {
        List<Text> out = new ArrayList<>();
        for (Object o : drawn) if (o instanceof Text t) out.add(t);
        return out;
    }

    /** Stand-in's own: the rectangles filled so far. */
    public List<Rect> rects() {
        List<Rect> out = new ArrayList<>();
        for (Object o : drawn) if (o instanceof Rect r) out.add(r);
        return out;
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** drawString; returns the x after the text */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        drawn.add(new Text(s, x, y, color, shadow, false));
        return x + font.width(s) + (shadow ? 1 : 0);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawn.add(new Text(text.getString(), x, y, color, true, true));
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Rect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    /** blit (texture, x, y, z, u, v, width, height, textureWidth, textureHeight) */
    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        drawn.add(new Blit(texture, x, y, width, height));
    }
}
