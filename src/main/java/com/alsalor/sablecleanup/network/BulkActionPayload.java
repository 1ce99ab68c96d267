/*
 * Client-to-server request that applies one SubLevelAction to many sub-levels of the level named
 * by levelId. PayloadHandling forwards it to SubLevelActionExecutor.executeBulk after its
 * permission check.
 */
package com.alsalor.sablecleanup.network;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BulkActionPayload(List<UUID> subLevelIds, ResourceLocation levelId, SubLevelAction action) implements CustomPacketPayload {
    public static final Type<BulkActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "bulk_action"));

    /**
     * Fields go on the wire in declaration order: a count-prefixed list of UUIDs, the level id,
     * then the action as its constant name. A name that SubLevelAction.valueOf does not recognise
     * throws, and decoding fails.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BulkActionPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list()), BulkActionPayload::subLevelIds,
            ResourceLocation.STREAM_CODEC, BulkActionPayload::levelId,
            ByteBufCodecs.STRING_UTF8.map(SubLevelAction::valueOf, Enum::name), BulkActionPayload::action,
            BulkActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
