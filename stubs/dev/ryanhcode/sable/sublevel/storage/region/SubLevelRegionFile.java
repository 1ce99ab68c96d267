// Stand-in for Sable's SubLevelRegionFile (not the real library): r.<rx>.<rz>.slvlr, a gzip NBT {chunks: {"<x>,<z>": [saved sub-levels]}} of 32x32 chunks.
package dev.ryanhcode.sable.sublevel.storage.region;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;

public class SubLevelRegionFile {
    public static final int SIDE_LENGTH = 32;

    private final Path file;
    private final CompoundTag chunks;

    /** Reads the file when it exists. */
    public SubLevelRegionFile(Path folder, int regionX, int regionZ) {
        this.file = folder.resolve("r." + regionX + "." + regionZ + ".slvlr");
        try {
            this.chunks = Files.isRegularFile(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("chunks") : new CompoundTag();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String key(ChunkPos pos) {
        return Math.floorMod(pos.x, SIDE_LENGTH) + "," + Math.floorMod(pos.z, SIDE_LENGTH);
    }

    /** The saved sub-levels of the chunk, a live list when `create` (else maybe a detached empty one). */
    public ListTag entries(ChunkPos pos, boolean create) {
        String key = key(pos);
        if (create && !chunks.contains(key)) chunks.put(key, new ListTag());
        return chunks.getList(key, Tag.TAG_COMPOUND);
    }

    public CompoundTag chunks() { return chunks; }

    /** Writes the region back; an empty region's file is deleted. */
    public void save() {
        chunks.getAllKeys().removeIf(k -> chunks.getList(k, Tag.TAG_COMPOUND).isEmpty());
        try {
            if (chunks.isEmpty()) {
                Files.deleteIfExists(file);
                return;
            }
            Files.createDirectories(file.getParent());
            CompoundTag root = new CompoundTag();
            root.put("chunks", chunks);
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
