/*
 * Client-to-server request to apply one SubLevelAction to one sub-level in the given level, with a
 * force flag. PayloadHandling passes it unchanged to SubLevelActionExecutor.execute.
 */
package com.alsalor.sablecleanup.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SubLevelActionPayload(UUID subLevelId, ResourceLocation levelId, SubLevelAction action, boolean force) implements CustomPacketPayload {
    public static final Type<SubLevelActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "sub_level_action"));

    /**
     * Order on the wire is UUID, level id, the action as its constant name, then force as one
     * byte. A name that SubLevelAction.valueOf does not know throws, and the decode fails.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelActionPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SubLevelActionPayload::subLevelId,
            ResourceLocation.STREAM_CODEC, SubLevelActionPayload::levelId,
            ByteBufCodecs.STRING_UTF8.map(SubLevelAction::valueOf, Enum::name), SubLevelActionPayload::action,
            ByteBufCodecs.BOOL, SubLevelActionPayload::force,
            SubLevelActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
