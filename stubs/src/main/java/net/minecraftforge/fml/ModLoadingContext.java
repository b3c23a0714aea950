// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeNamespace = "minecraft";
    private Path configDir = Path.of("config");

    public static ModLoadingContext get() { return INSTANCE; }

    public String getActiveNamespace() { return activeNamespace; }

    /** Used by the stand-in's loader while it constructs a mod. */
    public void setActive(String modId, Path configDir) {
        this.activeNamespace = modId;
        this.configDir = configDir;
    }

    /** Registering loads (and corrects and saves) config/<modid>-<type>.toml right away. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        new ModConfig(type, spec, activeNamespace).load(configDir);
    }
}
