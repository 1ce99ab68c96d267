/*
 * Server-to-client packet that carries the list of schematic file entries. The stream codec wraps
 * the entry codec in a list codec, so it writes each entry in order. The receiving side rebuilds
 * the record from the decoded list through the canonical constructor.
 */
package com.alsalor.sablecleanup.diagram;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C list of known schematics
 */
public record SchematicListDataPayload(List<SchematicFileEntry> entries) implements CustomPacketPayload {

    /** Unique packet type identifier. */
    public static final Type<SchematicListDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_list_data"));

    /** A stream codec for encoding and decoding the packet's data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicListDataPayload> STREAM_CODEC = StreamCodec.composite(
            SchematicFileEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),
            SchematicListDataPayload::entries,
            SchematicListDataPayload::new
    );

    /**
     * Returns the shared static TYPE, so every instance reports the same packet id,
     * "sablecleanup:schematic_list_data".
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The same TYPE object that is used for registration, so the receiving side can match this
        // payload to it.
        return TYPE;
    }
}
