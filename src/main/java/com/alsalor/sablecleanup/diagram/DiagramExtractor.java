/*
 * Resolves the requested sub-level through the unloaded-sub-level loader, loading it if needed. It
 * then either warns the player that the plot's bounding box is too large, or copies that box into
 * a structure template and gzip-compresses its NBT. It records size, mass and block-type
 * statistics in the level's location data and sends the bytes back. handle checks the server,
 * dimension and container, and extractAndSend runs as the loader's success callback.
 */
package com.alsalor.sablecleanup.diagram;

import com.alsalor.sablecleanup.lifetime.SubLevelLocationData;
import com.alsalor.sablecleanup.unloaded.UnloadedSubLevelLoader;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side handling of a diagram request: fills a StructureTemplate from a
 * sub-level's plot area, serializes it, and sends it back to the requesting
 * player.
 */
public final class DiagramExtractor {
    /**
     * Block-count limit on the plot's bounding box. Above it, an unforced request gets a
     * DiagramTooLargePayload instead of data.
     */
    public static final long WARNING_THRESHOLD = 25_000L;

    private DiagramExtractor() {
    }

    public static void handle(ServerPlayer player, DiagramRequestPayload payload) {
        MinecraftServer server = player.getServer();
        // A missing server, dimension or container drops the request silently, with no reply to
        // the player.
        if (server == null) {
            return;
        }
        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, payload.levelId());
        ServerLevel level = server.getLevel(levelKey);
        if (level == null) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        // The loader reports through callbacks. On failure, the reason it passes goes to the
        // player as a chat message.
        UnloadedSubLevelLoader.INSTANCE.resolve(level, container, payload.subLevelId(),
            subLevel -> extractAndSend(player, level, payload, subLevel),
            reason -> player.sendSystemMessage(Component.literal("Couldn't load that sub-level to render it: " + reason)));
    }

    private static void extractAndSend(ServerPlayer player, ServerLevel level, DiagramRequestPayload payload, SubLevel subLevel) {
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        // Bounds are inclusive, so each size is max - min + 1. Casting to long first keeps both
        // the subtraction and the product out of int arithmetic. Example: min 0 and max 31 on
        // every axis gives 32 * 32 * 32 = 32,768, which is over 25,000 and triggers the warning.
        long sizeX = (long) bounds.maxX() - bounds.minX() + 1;
        long sizeY = (long) bounds.maxY() - bounds.minY() + 1;
        long sizeZ = (long) bounds.maxZ() - bounds.minZ() + 1;
        long blockCount = sizeX * sizeY * sizeZ;

        // Only a forced request skips this check. When the warning path returns early, none of the
        // statistics below are recorded.
        if (!payload.force() && blockCount > WARNING_THRESHOLD) {
            PacketDistributor.sendToPlayer(player, new DiagramTooLargePayload(subLevel.getUniqueId(), blockCount));
            return;
        }

        StructureTemplate template = new StructureTemplate();
        BlockPos origin = new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ());
        Vec3i size = new Vec3i((int) sizeX, (int) sizeY, (int) sizeZ);
        // The false excludes entities. Passing Blocks.AIR as the ignored block keeps air cells out
        // of the template's block list.
        template.fillFromWorld(level, origin, size, false, Blocks.AIR);

        CompoundTag tag = template.save(new CompoundTag());
        byte[] compressed;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            NbtIo.writeCompressed(tag, out);
            compressed = out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // Mass is read only from a ServerSubLevel's mass tracker; any other sub-level type reports
        // 0.
        double mass = subLevel instanceof ServerSubLevel serverSubLevel
            ? serverSubLevel.getMassTracker().getMass()
            : 0.0d;

        SubLevelLocationData locationData = SubLevelLocationData.getOrCreate(level);
        locationData.recordStats(subLevel.getUniqueId(), (int) sizeX, (int) sizeY, (int) sizeZ, (float) mass);

        // Stored block count plus an order-independent hash of the non-air block types in the palette
        int nonVoidBlockCount = tag.getList("blocks", Tag.TAG_COMPOUND).size();
        List<String> paletteNames = new ArrayList<>();
        for (Tag entry : tag.getList("palette", Tag.TAG_COMPOUND)) {
            String name = ((CompoundTag) entry).getString("Name");
            if (!name.equals("minecraft:air")) {
                paletteNames.add(name);
            }
        }
        // Sorting fixes the fold order. Example: names [b, a] sort to [a, b] and give (1 * 31 +
        // hash(a)) * 31 + hash(b). With no non-air entries the hash stays 1. Each palette entry
        // adds its name, so states sharing a name count once per entry.
        Collections.sort(paletteNames);
        long blockTypeHash = 1L;
        for (String name : paletteNames) {
            blockTypeHash = blockTypeHash * 31L + name.hashCode();
        }
        locationData.recordSizeDetails(subLevel.getUniqueId(), nonVoidBlockCount, blockTypeHash);

        // The data goes only to the player who made the request.
        PacketDistributor.sendToPlayer(player, new DiagramDataPayload(subLevel.getUniqueId(), compressed, mass));
    }
}
