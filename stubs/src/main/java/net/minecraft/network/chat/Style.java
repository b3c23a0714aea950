// Stand-in for Minecraft's net.minecraft.network.chat.Style.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class), null, null);

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats; // BOLD, ITALIC, ...
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Set<ChatFormatting> formats, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.formats = formats;
        this.clickEvent = click;
        this.hoverEvent = hover;
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent e) { return new Style(color, formats, e, hoverEvent); }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent e) { return new Style(color, formats, clickEvent, e); }

    Style with(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.ordinal() < ChatFormatting.OBFUSCATED.ordinal()) return new Style(f, formats, clickEvent, hoverEvent);
        EnumSet<ChatFormatting> fs = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        fs.add(f);
        return new Style(color, fs, clickEvent, hoverEvent);
    }

    void appendJson(StringBuilder b) {
        if (color != null) b.append(",\"color\":\"").append(color.name().toLowerCase()).append('"');
        for (ChatFormatting f : formats)
            b.append(",\"").append(f == ChatFormatting.UNDERLINE ? "underlined" : f.name().toLowerCase()).append("\":true");
        if (clickEvent != null) clickEvent.appendJson(b);
        if (hoverEvent != null) hoverEvent.appendJson(b);
    }

    @Override public String toString() {
        return "{color=" + color + ", formats=" + formats + ", click=" + clickEvent + ", hover=" + hoverEvent + "}";
    }
}
