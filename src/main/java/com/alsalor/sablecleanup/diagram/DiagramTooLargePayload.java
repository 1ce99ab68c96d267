/*
 * Server-to-client notice that a sub-level's plot box exceeds DiagramExtractor.WARNING_THRESHOLD.
 * It is sent in place of diagram data when the request was not forced.
 */
package com.alsalor.sablecleanup.diagram;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DiagramTooLargePayload(UUID subLevelId, long blockCount) implements CustomPacketPayload {
    public static final Type<DiagramTooLargePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "diagram_too_large"));
    /**
     * blockCount is the full width * height * depth product, air included. It is written as a
     * variable-length long, so counts beyond int range still arrive intact.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DiagramTooLargePayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, DiagramTooLargePayload::subLevelId,
        ByteBufCodecs.VAR_LONG, DiagramTooLargePayload::blockCount,
        DiagramTooLargePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
