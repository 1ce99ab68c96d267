/*
 * Client-to-server request naming a sub-level by UUID and the dimension that holds it. The force
 * flag asks the server to skip the block-count warning. DiagramExtractor.handle turns levelId into
 * a dimension key and drops the request if no such level exists.
 */
package com.alsalor.sablecleanup.diagram;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DiagramRequestPayload(UUID subLevelId, ResourceLocation levelId, boolean force) implements CustomPacketPayload {
    public static final Type<DiagramRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "diagram_request"));
    /**
     * Fields are encoded in record order: UUID, then the resource location, then the force flag as
     * a boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DiagramRequestPayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, DiagramRequestPayload::subLevelId,
        ResourceLocation.STREAM_CODEC, DiagramRequestPayload::levelId,
        ByteBufCodecs.BOOL, DiagramRequestPayload::force,
        DiagramRequestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
