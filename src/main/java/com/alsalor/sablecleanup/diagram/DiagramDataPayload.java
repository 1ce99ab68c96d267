/*
 * Server-to-client message carrying a sub-level's compressed structure-template NBT and its mass,
 * keyed by the sub-level's UUID. The stream codec writes and reads the three fields in record
 * order.
 */
package com.alsalor.sablecleanup.diagram;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DiagramDataPayload(UUID subLevelId, byte[] compressedTemplateNbt, double mass) implements CustomPacketPayload {
    public static final Type<DiagramDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "diagram_data"));
    /**
     * The byte-array codec enforces a limit of 2 * 1024 * 1024 = 2,097,152 bytes on the compressed
     * template. The mass goes over the wire as a raw double.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DiagramDataPayload> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, DiagramDataPayload::subLevelId,
        ByteBufCodecs.byteArray(2 * 1024 * 1024), DiagramDataPayload::compressedTemplateNbt,
        ByteBufCodecs.DOUBLE, DiagramDataPayload::mass,
        DiagramDataPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
