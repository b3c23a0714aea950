// Stand-in for Forge's registry tag loading (helper of net.minecraftforge.registries.ForgeRegistry): reads data/<ns>/tags/<dir>/<path>.json from the classpath.
package net.minecraftforge.registries;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves a tag to the ids it holds: every copy of the file on the classpath is merged ("replace":
 * true drops what earlier copies gave), "#ns:path" entries pull in other tags, and
 * {"id": ..., "required": ...} entries count by their id.
 */
public final class TagFiles {
    private TagFiles() {}

    /** Vanilla keeps plural folder names for these registries; the others use the registry path. */
    static String folder(ResourceLocation registryName) {
        String p = registryName.m_135815_();
        return switch (p) {
            case "item", "block", "entity_type", "fluid", "game_event" -> p + "s";
            default -> p;
        };
    }

    static Set<ResourceLocation> resolve(String folder, ResourceLocation tag) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        collect(folder, tag, out, new LinkedHashSet<>());
        return out;
    }

    private static void collect(String folder, ResourceLocation tag, Set<ResourceLocation> out, Set<ResourceLocation> visiting) {
        // A tag reached again, in a cycle or by a second path, adds nothing more; vanilla reports
        // cyclic tags as an error instead.
        if (!visiting.add(tag)) return;
        String file = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        List<String> entries = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = TagFiles.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(file);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    Object json = new Json(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
                    if (!(json instanceof Map<?, ?> map)) continue;
                    if (Boolean.TRUE.equals(map.get("replace"))) entries.clear();
                    // Forge's "remove" list is not read, so its ids stay in the tag.
                    if (map.get("values") instanceof List<?> values)
                        for (Object v : values) {
                            // Every id is kept whether "required" is true or false; vanilla drops
                            // missing optional entries and fails the tag on missing required ones.
                            if (v instanceof Map<?, ?> m) v = m.get("id");
                            if (v instanceof String s) entries.add(s);
                        }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String e : entries) {
            if (e.startsWith("#")) collect(folder, new ResourceLocation(e.substring(1)), out, visiting);
            else out.add(new ResourceLocation(e));
        }
    }

    /** Just enough JSON for tag files (and the host's recipe files). */
    public static final class Json {
        private final String s;
        private int i;

        public Json(String s) { this.s = s; }

        public Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    skip();
                    String key = string();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> Double.valueOf(word);
            };
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    char e = s.charAt(i++);
                    // Escapes other than n, t and u give the escaped character itself, unlike a
                    // JSON library.
                    switch (e) {
                        case 'n' -> b.append('\n');
                        case 't' -> b.append('\t');
                        case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                        default -> b.append(e);
                    }
                } else b.append(c);
            }
            i++;
            return b.toString();
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
