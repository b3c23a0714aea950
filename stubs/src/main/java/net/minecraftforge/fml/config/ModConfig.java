// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Forge loads config files later, at set loading stages, with server configs kept per world; this
 * stub loads at once when registerConfig calls load.
 */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return modId + "-" + type.extension() + ".toml"; }

    /** Reads the toml file (created if absent), corrects it against the spec and writes it back. */
    public void load(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig file = CommentedFileConfig.builder(configDir.resolve(getFileName()), TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        file.load();
        spec.setConfig(file);
    }
}
