// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: literal text, or the translation key (the host has no language files), then the siblings'. */
    String getString();

    /** copy: a deep, mutable copy */
    MutableComponent m_6881_();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component c) { return ((MutableComponent) c).toJson(); }
    }
}
