// Stand-in for Forge's net.minecraftforge.fml.ModList.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** The stand-in serves Curios and GeckoLib, so they count as loaded; the loader adds the mod. */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge", "curios", "geckolib"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Used by the stand-in's loader. */
    public void addLoaded(String modId) { loaded.add(modId); }
}
