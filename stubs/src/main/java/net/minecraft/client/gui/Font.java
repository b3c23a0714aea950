// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

/** The text font; here every glyph is 6 pixels wide and a line is 9 high. */
public class Font {
    /** Stand-in's own: the drawn width of a string. */
    public int width(String text) { return text.length() * 6; }
}
