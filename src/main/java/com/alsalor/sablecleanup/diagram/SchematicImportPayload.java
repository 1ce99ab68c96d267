package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Client → Server: import a schematic's raw .nbt bytes into Create's schematics
// directory; the server then replies with an updated SchematicListDataPayload.
public record SchematicImportPayload(String fileName, byte[] rawNbt) implements CustomPacketPayload {
    public static final Type<SchematicImportPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_import"));

    // 16 MB cap on the raw file bytes; the codec needs a fixed max.
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicImportPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            SchematicImportPayload::fileName,
            ByteBufCodecs.byteArray(1 << 24),
            SchematicImportPayload::rawNbt,
            SchematicImportPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return SchematicImportPayload.TYPE;
    }
}
