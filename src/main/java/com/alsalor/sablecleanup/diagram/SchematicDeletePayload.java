/*
 * Carries one file name from client to server, naming the schematic to delete.
 */
package com.alsalor.sablecleanup.diagram;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Client → Server: request deletion of a schematic file from Create's schematics directory.
public record SchematicDeletePayload(String fileName) implements CustomPacketPayload {
    /**
     * Registered id sablecleanup:schematic_delete, which both sides must share.
     */
    public static final Type<SchematicDeletePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sablecleanup", "schematic_delete"));

    /**
     * Encodes the single name as a UTF-8 string and decodes straight into the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicDeletePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            SchematicDeletePayload::fileName,
            SchematicDeletePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return SchematicDeletePayload.TYPE;
    }
}
