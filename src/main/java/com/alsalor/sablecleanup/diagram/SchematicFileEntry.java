/*
 * Carries one schematic file's name, byte size and modification time in milliseconds between
 * server and client.
 */
package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One schematic file of the schematics folder, as listed in the schematics panel.
 */
public record SchematicFileEntry(String name, long sizeBytes, long lastModifiedMs) {
    /**
     * Writes the name as UTF-8, then both longs as variable-length values, and reads them back
     * into the constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicFileEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SchematicFileEntry::name,
            ByteBufCodecs.VAR_LONG, SchematicFileEntry::sizeBytes,
            ByteBufCodecs.VAR_LONG, SchematicFileEntry::lastModifiedMs,
            SchematicFileEntry::new
    );
}
