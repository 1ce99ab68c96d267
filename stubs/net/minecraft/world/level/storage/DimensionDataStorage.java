// Stand-in for Minecraft's DimensionDataStorage (not the real library): loads and caches a level's SavedData from its data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public Path getDataFile(String id) { return dataFolder.resolve(id + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = (T) cache.get(id);
        if (data == null) {
            data = read(factory, id);
            if (data == null) data = factory.constructor().get();
            cache.put(id, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String id) {
        Path file = getDataFile(id);
        if (!Files.isRegularFile(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The factory's data fix type is never used, so the tag is read as stored, while
            // Minecraft first upgrades old data to the current data version.
            return factory.deserializer().apply(root.getCompound("data"), registries);
        } catch (IOException | RuntimeException e) {
            LogUtils.getLogger().error("Error loading saved data: {}", id, e);
            return null;
        }
    }

    public void save() {
        cache.forEach((id, data) -> data.save(getDataFile(id), registries));
    }
}
