// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data of one level, kept by name; files are {@code <dir>/<name>.dat} (no files when dir is null). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    /** computeIfAbsent: the cached data, else loaded from its file, else made new */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = read(name);
            data = tag != null ? loader.apply(tag.m_128469_("data")) : factory.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes every dirty data to its file */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_() || dataFolder == null) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                dataFolder.mkdirs();
                NbtIo.m_128944_(root, file(name));
                data.m_77760_(false);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    private CompoundTag read(String name) {
        if (dataFolder == null || !file(name).isFile()) return null;
        try {
            return NbtIo.m_128937_(file(name));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private File file(String name) { return new File(dataFolder, name + ".dat"); }
}
