// Stand-in for Minecraft's ServerLevel (not the real library): a server dimension with saved data, forced chunks and maybe a Sable container.
package net.minecraft.server.level;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks = new LinkedHashSet<>();
    /** Sable's container of this level (null when the dimension has no sub-levels). */
    @Nullable public final ServerSubLevelContainer subLevelContainer;

    /** folder: the dimension's save folder (data/ holds its saved data). */
    public ServerLevel(ResourceKey<Level> dimension, Path folder, boolean sable) {
        super(dimension);
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
        this.subLevelContainer = sable ? new ServerSubLevelContainer(this) : null;
    }

    public Path getFolder() { return folder; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** True when the forced state changed. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public Set<Long> getForcedChunks() { return Set.copyOf(forcedChunks); }

    public void tick() {
        if (subLevelContainer != null) subLevelContainer.tick();
    }

    public void save() {
        if (subLevelContainer != null) subLevelContainer.saveAll();
        dataStorage.save();
    }
}
