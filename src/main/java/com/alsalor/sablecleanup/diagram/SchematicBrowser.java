/*
 * Server-side handlers for the schematic browser's client requests: list, preview, upload into the
 * inventory, import and delete .nbt files in Create's schematics folder. Each handler looks the
 * folder up again through reflection and treats a null result as Create being absent. Every file
 * name from a packet is cut down to its last path segment and must end in .nbt before it is
 * resolved. Import and delete finish by calling handleListRequest, so after a successful change
 * the client gets a fresh list.
 */
package com.alsalor.sablecleanup.diagram;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lists, previews, uploads, imports, and deletes Create schematics in Create's
 * own schematics folder (getSchematicsDir()).
 *
 * Reading a schematic is plain standard NBT. Uploading a schematic as an item
 * in the player's inventory needs Create's {@code SchematicItem}; Create's
 * classes are looked up via reflection so Create stays an optional dependency.
 */
public final class SchematicBrowser {
    /**
     * Holds only static handlers, so it is not instantiated.
     */
    private SchematicBrowser() {}

    public static void handleListRequest(final ServerPlayer player) {
        final Path dir = SchematicBrowser.getSchematicsDir();
        // A missing mod or missing folder still gets a reply, an empty list.
        if (dir == null || !Files.isDirectory(dir)) {
            PacketDistributor.sendToPlayer(player, new SchematicListDataPayload(List.of()));
            return;
        }

        final List<SchematicFileEntry> entries = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            // Only top-level .nbt entries are listed; Files.list does not descend into subfolders.
            files.filter(p -> p.getFileName().toString().endsWith(".nbt")).forEach(p -> {
                try {
                    final String name = p.getFileName().toString();
                    final long size = Files.size(p);
                    final FileTime modified = Files.getLastModifiedTime(p);
                    entries.add(new SchematicFileEntry(name, size, modified.toMillis()));
                } catch (final IOException ignored) {
                    // Skip files we can't stat right now.
                }
            });
        } catch (final IOException ignored) {
            // Unreadable directory — send what was collected rather than crashing.
        }
        // Newest first by modification time.
        entries.sort(Comparator.comparingLong(SchematicFileEntry::lastModifiedMs).reversed());
        PacketDistributor.sendToPlayer(player, new SchematicListDataPayload(entries));
    }

    public static void handlePreviewRequest(final ServerPlayer player, final SchematicPreviewRequestPayload payload) {
        final Path dir = SchematicBrowser.getSchematicsDir();
        if (dir == null) return;
        // Keep only the bare filename so the packet can't escape the schematics
        // directory (no "../" traversal).
        final String fileName = Path.of(payload.fileName()).getFileName().toString();
        if (!fileName.endsWith(".nbt") || fileName.isBlank()) return;

        final Path file = dir.resolve(fileName);
        // Directories and absent files end the request with no reply.
        if (!Files.isRegularFile(file)) return;

        final CompoundTag tag;
        try {
            // Unlimited heap puts no size limit on the NBT read; an unreadable or malformed file
            // ends the request with no reply.
            tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (final IOException ignored) {
            return;
        }

        final byte[] compressed;
        try (var out = new ByteArrayOutputStream()) {
            // Parsing and re-compressing means only data that parses as NBT reaches the client,
            // sent under the bare file name.
            NbtIo.writeCompressed(tag, out);
            compressed = out.toByteArray();
        } catch (final IOException e) {
            // ByteArrayOutputStream writes do not throw IOException, so this branch is rethrown
            // unchecked rather than handled.
            throw new UncheckedIOException(e);
        }
        PacketDistributor.sendToPlayer(player, new SchematicPreviewDataPayload(fileName, compressed));
    }

    public static void handleUploadRequest(final ServerPlayer player, final SchematicUploadPayload payload) {
        final Path schematicsDir = SchematicBrowser.getSchematicsDir();
        if (schematicsDir == null) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Create is not installed — cannot upload schematic."));
            return;
        }
        // Same bare-name and .nbt checks as the other handlers; a rejected name gets no message.
        final String fileName = Path.of(payload.fileName()).getFileName().toString();
        if (!fileName.endsWith(".nbt") || fileName.isBlank()) return;
        final Path sourceFile = schematicsDir.resolve(fileName);
        if (!Files.isRegularFile(sourceFile)) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Schematic file not found: " + fileName));
            return;
        }

        final Path uploadedDir = SchematicBrowser.getUploadedSchematicsDir();
        if (uploadedDir == null) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Could not resolve Create's uploaded schematics directory."));
            return;
        }

        // Copy the schematic into the player's folder under Create's uploaded
        // schematics directory before creating the item for it.
        final String playerName = player.getName().getString();
        // The player's name string becomes a folder under the uploaded directory, and the same
        // name is passed to the item factory below.
        final Path playerUploadDir = uploadedDir.resolve(playerName);
        try {
            Files.createDirectories(playerUploadDir);
            // An earlier upload under the same name in this player's folder is overwritten.
            Files.copy(sourceFile, playerUploadDir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Failed to stage schematic for upload: " + e.getMessage()));
            return;
        }

        final ItemStack stack;
        try {
            final Class<?> cls = Class.forName("com.simibubi.create.content.schematics.SchematicItem");
            final Method create = cls.getMethod("create", Level.class, String.class, String.class);
            // Static factory looked up by name and the (Level, String, String) signature, called
            // with the file name and owner name; a missing class tells the player, any other
            // reflection failure is a hard error.
            stack = (ItemStack) create.invoke(null, player.level(), fileName, playerName);
        } catch (final ClassNotFoundException e) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Create's SchematicItem not found."));
            return;
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Create's SchematicItem.create API didn't match expectations", e);
        }

        // Add to the inventory, or drop it if the inventory is full.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        player.sendSystemMessage(Component.literal("[SableCleanupTools] Schematic '" + fileName + "' uploaded to inventory."));
    }

    public static void handleImportRequest(final ServerPlayer player, final SchematicImportPayload payload) {
        final Path dir = SchematicBrowser.getSchematicsDir();
        if (dir == null) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Create is not installed — cannot import schematic."));
            return;
        }
        final String fileName = Path.of(payload.fileName()).getFileName().toString();
        if (!fileName.endsWith(".nbt") || fileName.isBlank()) return;
        try {
            // createDirectories does nothing if the folder exists; CREATE with TRUNCATE_EXISTING
            // makes an import of an existing name replace its contents.
            Files.createDirectories(dir);
            Files.write(dir.resolve(fileName), payload.rawNbt(),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (final IOException e) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Failed to import schematic: " + e.getMessage()));
            return;
        }
        // Sends the refreshed list so the client sees the new file.
        handleListRequest(player);
    }

    public static void handleDeleteRequest(final ServerPlayer player, final SchematicDeletePayload payload) {
        final Path dir = SchematicBrowser.getSchematicsDir();
        if (dir == null) return;
        // Same path-traversal sanity check as handlePreviewRequest — only a bare
        // filename, resolved under Create's schematics folder.
        final String fileName = Path.of(payload.fileName()).getFileName().toString();
        if (!fileName.endsWith(".nbt") || fileName.isBlank()) return;

        final Path file = dir.resolve(fileName);
        // Only regular files are deleted; anything else ends silently.
        if (!Files.isRegularFile(file)) return;
        try {
            Files.delete(file);
        } catch (final IOException e) {
            player.sendSystemMessage(Component.literal("[SableCleanupTools] Failed to delete schematic: " + e.getMessage()));
            return;
        }
        // Resend the list so the client's file browser reflects the deletion.
        handleListRequest(player);
    }

    private static Path getSchematicsDir() {
        return SchematicBrowser.getCreatePath("SCHEMATICS_DIR");
    }

    private static Path getUploadedSchematicsDir() {
        return SchematicBrowser.getCreatePath("UPLOADED_SCHEMATICS_DIR");
    }

    // Resolves a static Path field off Create's com.simibubi.create.foundation.
    // utility.CreatePaths class by name — null if Create isn't installed.
    private static Path getCreatePath(final String fieldName) {
        try {
            final Class<?> pathsClass = Class.forName("com.simibubi.create.foundation.utility.CreatePaths");
            // Static field read with a null receiver; ClassNotFoundException means the mod is
            // absent and returns null, while a missing or inaccessible field throws.
            return (Path) pathsClass.getField(fieldName).get(null);
        } catch (final ClassNotFoundException e) {
            return null;
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Create's CreatePaths." + fieldName + " didn't match what this mod expects", e);
        }
    }
}
