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

        /** fromJson: text, translate (with its arguments) and extra; a bare string is literal text */
        @javax.annotation.Nullable
        public static MutableComponent m_130701_(String json) {
            com.google.gson.JsonElement element = com.google.gson.JsonParser.parseString(json);
            return element.isJsonNull() ? null : fromJson(element);
        }

        private static MutableComponent fromJson(com.google.gson.JsonElement element) {
            if (element.isJsonPrimitive()) return m_237113_(element.getAsString());
            com.google.gson.JsonObject o = element.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = m_237113_(o.get("text").getAsString());
            else {
                java.util.List<Object> args = new java.util.ArrayList<>();
                if (o.has("with")) for (com.google.gson.JsonElement a : o.getAsJsonArray("with")) args.add(fromJson(a));
                c = m_237110_(o.get("translate").getAsString(), args.toArray());
            }
            if (o.has("extra")) for (com.google.gson.JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromJson(x));
            return c;
        }
    }
}
