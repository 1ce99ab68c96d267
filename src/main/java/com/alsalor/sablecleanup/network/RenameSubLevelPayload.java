/*
 * Client-to-server request to rename one sub-level, identified by its UUID within level levelId.
 * PayloadHandling forwards it to SubLevelActionExecutor.executeRename.
 */
package com.alsalor.sablecleanup.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RenameSubLevelPayload(UUID subLevelId, ResourceLocation levelId, String newName) implements CustomPacketPayload {
    public static final Type<RenameSubLevelPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "rename_sub_level"));

    /**
     * Order on the wire is UUID, level id, then the new name as a length-prefixed UTF-8 string.
     * STRING_UTF8 enforces the default maximum length, so a longer name fails to decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RenameSubLevelPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RenameSubLevelPayload::subLevelId,
            ResourceLocation.STREAM_CODEC, RenameSubLevelPayload::levelId,
            ByteBufCodecs.STRING_UTF8, RenameSubLevelPayload::newName,
            RenameSubLevelPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
