/*
 * Client-to-server request to rebuild the sub-level list for one level, carrying only that level's
 * id.
 */
package com.alsalor.sablecleanup.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ReloadSubLevelListPayload(ResourceLocation levelId) implements CustomPacketPayload {
    /**
     * The id is sablecleanup:reload_sub_level_list. PayloadHandling routes it to handleReloadList.
     */
    public static final Type<ReloadSubLevelListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "reload_sub_level_list"));

    /**
     * This single-field composite puts only the encoded ResourceLocation on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadSubLevelListPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, ReloadSubLevelListPayload::levelId,
            ReloadSubLevelListPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
