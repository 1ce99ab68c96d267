/*
 * Server-to-client payload carrying a level id and its list of SubLevelEntry rows. On a client,
 * PayloadHandling routes it to ClientPayloadHandlers.handleOpenList.
 */
package com.alsalor.sablecleanup.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenSableListPayload(ResourceLocation levelId, List<SubLevelEntry> entries) implements CustomPacketPayload {
    public static final Type<OpenSableListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "open_sable_list"));

    /**
     * The entries list is written as a VarInt count followed by each SubLevelEntry in turn. An
     * empty list therefore costs one byte after the level id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSableListPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, OpenSableListPayload::levelId,
            SubLevelEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), OpenSableListPayload::entries,
            OpenSableListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
