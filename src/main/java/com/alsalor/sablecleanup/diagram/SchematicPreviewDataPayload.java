/*
 * Server-to-client packet that carries one schematic's file name and its template NBT as raw
 * bytes. The codec writes the name as UTF-8 first and the byte array second, and decodes them in
 * that order. The byte array codec caps the array at 4 * 1024 * 1024 = 4,194,304 bytes.
 */
package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C read-only preview data
 */
public record SchematicPreviewDataPayload(String fileName, byte[] compressedTemplateNbt) implements CustomPacketPayload {
    /** Unique packet type identifier. */
    public static final Type<SchematicPreviewDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_preview_data"));
    /** A stream codec for encoding and decoding the packet's data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicPreviewDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SchematicPreviewDataPayload::fileName,
            ByteBufCodecs.byteArray(4 * 1024 * 1024), SchematicPreviewDataPayload::compressedTemplateNbt,
            SchematicPreviewDataPayload::new
    );
    /**
     * Every instance reports the shared "sablecleanup:schematic_preview_data" id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The same TYPE object that is used for registration.
        return TYPE;
    }
}
