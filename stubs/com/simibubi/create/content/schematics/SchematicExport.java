// Stand-in for Create's SchematicExport (not the real library): saves a world region as a structure .nbt schematic.
package com.simibubi.create.content.schematics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public class SchematicExport {
    public record SchematicExportResult(Path file, Path dir, String fileName, boolean overwritten, BlockPos origin, BlockPos bounds) {
    }

    /** Without overwrite, a taken name gets _2, _3, ... Null on an I/O error or a name leaving `dir`. */
    @Nullable
    public static SchematicExportResult saveSchematic(Path dir, String fileName, boolean overwrite, Level level, BlockPos first, BlockPos second) {
        BlockPos origin = new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()), Math.min(first.getZ(), second.getZ()));
        BlockPos bounds = new BlockPos(Math.abs(first.getX() - second.getX()) + 1, Math.abs(first.getY() - second.getY()) + 1,
                Math.abs(first.getZ() - second.getZ()) + 1);
        StructureTemplate template = new StructureTemplate();
        template.fillFromWorld(level, origin, bounds, true, Blocks.AIR);
        CompoundTag data = template.save(new CompoundTag());

        String base = fileName.endsWith(".nbt") ? fileName.substring(0, fileName.length() - 4) : fileName;
        String name = base;
        for (int n = 2; !overwrite && Files.exists(dir.resolve(name + ".nbt")); n++) name = base + "_" + n;
        fileName = name + ".nbt";
        Path file = dir.resolve(fileName).normalize();
        if (!file.startsWith(dir.normalize())) return null;
        boolean overwritten = Files.exists(file);
        try {
            Files.createDirectories(dir);
            NbtIo.writeCompressed(data, file);
        } catch (IOException e) {
            LogUtils.getLogger().error("Could not save schematic {}", file, e);
            return null;
        }
        return new SchematicExportResult(file, dir, fileName, overwritten, origin, bounds);
    }
}
