package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S request for a list of all schematics
 */
public record SchematicListRequestPayload() implements CustomPacketPayload {

    /** Unique packet type identifier. */
    public static final Type<SchematicListRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_list_request"));

    /** A stream codec for encoding and decoding the packet's data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicListRequestPayload> STREAM_CODEC = StreamCodec.unit(new SchematicListRequestPayload());

    /**
     * This payload has no fields. The unit codec writes no bytes and decodes to the one shared
     * instance, so the packet type alone makes the request.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
