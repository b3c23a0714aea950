// Stand-in for Minecraft's net.minecraft.data.DataGenerator.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataGenerator {
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path outputFolder) { this.packOutput = new PackOutput(outputFolder); }

    public PackOutput getPackOutput() { return packOutput; }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        // Names are checked for duplicates only when run is true. Minecraft checks the name of
        // every added provider, whether or not it runs.
        if (run && providersToRun.putIfAbsent(provider.m_6055_(), provider) != null)
            throw new IllegalStateException("Duplicate provider: " + provider.m_6055_());
        return provider;
    }

    /** run: every added provider writes its files */
    public void m_123917_() {
        for (DataProvider p : providersToRun.values()) p.m_213708_(CachedOutput.f_236016_).join();
    }
}
