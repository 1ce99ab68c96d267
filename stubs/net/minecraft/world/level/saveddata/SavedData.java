// Stand-in for Minecraft's SavedData (not the real library): data of a level written to data/<id>.dat when dirty.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.util.datafix.DataFixTypes;

public abstract class SavedData {
    private boolean dirty;

    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                               DataFixTypes type) {
    }

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    /** Writes {data: ..., DataVersion} as gzip NBT when dirty. */
    public void save(Path file, HolderLookup.Provider registries) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        // The data version is fixed here, while Minecraft writes the running game's data version.
        root.putInt("DataVersion", 3955);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dirty = false;
    }
}
