/*
 * Server-to-client payload naming a sub-level and a tilt angle in degrees. On a client it goes to
 * ClientPayloadHandlers.handleDisassembleTiltWarning; a dedicated server registers it with a no-op
 * handler.
 */
package com.alsalor.sablecleanup.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DisassembleTiltWarningPayload(UUID subLevelId, double tiltDegrees) implements CustomPacketPayload {
    public static final Type<DisassembleTiltWarningPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "disassemble_tilt_warning"));

    /**
     * The UUID is written first, then the angle as a full 8-byte double, so no precision is lost
     * in transit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DisassembleTiltWarningPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, DisassembleTiltWarningPayload::subLevelId,
            ByteBufCodecs.DOUBLE, DisassembleTiltWarningPayload::tiltDegrees,
            DisassembleTiltWarningPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
