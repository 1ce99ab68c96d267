/*
 * The payload carries two fields in a fixed wire order. PayloadHandling registers it for the
 * client direction, with a no-op handler on a dedicated server.
 */
package com.alsalor.sablecleanup.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server-to-client warning about one sub-level, carrying contraptionCount. On the client it is
 * handled by ClientPayloadHandlers.handleSchematicBearingWarning.
 */
public record SchematicBearingWarningPayload(UUID subLevelId, int contraptionCount) implements CustomPacketPayload {
    /**
     * The id is sablecleanup:schematic_bearing_warning. PayloadHandling uses this one TYPE for
     * both the client handler and the dedicated-server no-op.
     */
    public static final Type<SchematicBearingWarningPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_bearing_warning"));

    /**
     * The UUID comes first, then contraptionCount as a VarInt. Small non-negative counts take one
     * byte (3 encodes as a single byte), while any negative count takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicBearingWarningPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SchematicBearingWarningPayload::subLevelId,
                    ByteBufCodecs.VAR_INT, SchematicBearingWarningPayload::contraptionCount,
                    SchematicBearingWarningPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
