/*
 * Client-to-server packet that names one schematic file to upload. Only the file name travels in
 * this payload, encoded as a UTF-8 string, and the record is rebuilt from that single field.
 */
package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S upload schematic request
 */
public record SchematicUploadPayload(String fileName) implements CustomPacketPayload {
    /** Unique packet type identifier. */
    public static final Type<SchematicUploadPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_upload"));

    /** A stream codec for encoding and decoding the packet's data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicUploadPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SchematicUploadPayload::fileName,
            SchematicUploadPayload::new
    );
    /**
     * Every instance reports the shared "sablecleanup:schematic_upload" id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        // The same TYPE object that is used for registration.
        return TYPE;
    }
}
