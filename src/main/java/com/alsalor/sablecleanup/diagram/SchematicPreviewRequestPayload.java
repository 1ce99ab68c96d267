package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S request for a read-only preview of one schematic
 */
public record SchematicPreviewRequestPayload(String fileName) implements CustomPacketPayload {

    /** Unique packet type identifier. */
    public static final Type<SchematicPreviewRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_preview_request"));

    /** A stream codec for encoding and decoding the packet's data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicPreviewRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SchematicPreviewRequestPayload::fileName,
            SchematicPreviewRequestPayload::new
    );

    /**
     * The name is sent as length-prefixed UTF-8 with the codec's default cap of 32767 characters.
     * It is the only field, so the server must resolve it to a schematic itself.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
