// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

/** A list of typed values at dotted paths; the backing config is set once the file is loaded. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return config != null; }

    /** Takes the loaded file: missing, mistyped or out-of-range values are reset to their default, then saved. */
    public void setConfig(CommentedConfig config) {
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (!v.accepts(raw)) config.set(v.path, v.defaultValue);
        }
        comments.forEach(config::setComment);
        this.config = config;
        // Forge's spec writes the file only when some value had to be corrected, while this stub
        // saves at the end of every load.
        save();
    }

    public void save() {
        // With no config set this does nothing, whereas Forge's save fails its null check when no
        // config is assigned.
        if (config instanceof FileConfig file) file.save();
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        /** Throws before the config is loaded, as the host does. */
        public T get() {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            // Each call reads the backing config again, while Forge's value caches what it read
            // until the config reloads or set is called.
            return convert(spec.config.get(path));
        }

        public void set(T value) {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            spec.config.set(path, value);
        }

        public void save() { spec.save(); }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        boolean accepts(Object raw) { return raw != null && defaultValue.getClass().isInstance(raw); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) { return raw instanceof Number n ? n.doubleValue() : null; }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
        }
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Translation keys only label the in-game config screen; nothing here uses them. */
        public Builder translation(String key) { return this; }

        public Builder push(String name) {
            current.add(name);
            takeComment();
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            current.add(name);
            DoubleValue value = new DoubleValue(List.copyOf(current), defaultValue, min, max);
            String range = "Range: " + min + " ~ " + max;
            comment = comment == null ? range : comment + "\n" + range;
            takeComment();
            current.remove(current.size() - 1);
            values.add(value);
            return value;
        }

        private void takeComment() {
            if (comment != null) comments.put(List.copyOf(current), comment);
            comment = null;
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values), comments); }
    }
}
