/*
 * Describes one sub-level as a row of the list sent in OpenSableListPayload. It nests
 * ModerationInfo, which in turn nests SizeInfo. Each record has its own StreamCodec and the outer
 * codec calls the nested ones, so the wire form is every field in declaration order, depth first.
 */
package com.alsalor.sablecleanup.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record SubLevelEntry(
        UUID id,
        ResourceLocation levelId,
        String label,
        long createdAtMillis,
        boolean frozen,
        ModerationInfo moderation
) {
    /**
     * Holds dimensions, mass and block statistics. All-zero dimensions are treated as unknown by
     * isKnown.
     */
    public record SizeInfo(
            int sizeX, int sizeY, int sizeZ,
            float mass,
            int blockCount,
            long blockTypeHash
    ) {
        /**
         * All six fields are zero, so isKnown() returns false for this value.
         */
        public static final SizeInfo UNKNOWN = new SizeInfo(0, 0, 0, 0, 0, 0);

        public static final StreamCodec<RegistryFriendlyByteBuf, SizeInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SizeInfo::sizeX,
                ByteBufCodecs.VAR_INT, SizeInfo::sizeY,
                ByteBufCodecs.VAR_INT, SizeInfo::sizeZ,
                ByteBufCodecs.FLOAT, SizeInfo::mass,
                ByteBufCodecs.VAR_INT, SizeInfo::blockCount,
                ByteBufCodecs.VAR_LONG, SizeInfo::blockTypeHash,
                SizeInfo::new
        );

        /**
         * sizeX is cast to long first, which makes the whole product long. For example, 2000 ×
         * 2000 × 2000 gives 8,000,000,000, beyond int's limit of about 2.1 billion.
         */
        public long volume() {
            return (long) sizeX * sizeY * sizeZ;
        }

        public boolean isKnown() {
            // A size counts as known if any dimension is non-zero. (0, 5, 0) is therefore known,
            // even though its volume() is 0.
            return sizeX != 0 || sizeY != 0 || sizeZ != 0;
        }
    }

    public record ModerationInfo(
            long lastMovedAtMillis,
            boolean booted,
            boolean ignored,
            boolean loaded,
            BlockPos pos,
            SizeInfo stats,
            String creatorName,
            boolean safeguarded
    ) {
        /**
         * This codec is hand-written. Decode reads the fields in the same order encode writes
         * them, relying on Java evaluating constructor arguments left to right. Any added field
         * must go to the same position in both lambdas.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ModerationInfo> STREAM_CODEC = StreamCodec.of(
                (buf, info) -> {
                    ByteBufCodecs.VAR_LONG.encode(buf, info.lastMovedAtMillis);
                    ByteBufCodecs.BOOL.encode(buf, info.booted);
                    ByteBufCodecs.BOOL.encode(buf, info.ignored);
                    ByteBufCodecs.BOOL.encode(buf, info.loaded);
                    BlockPos.STREAM_CODEC.encode(buf, info.pos);
                    SizeInfo.STREAM_CODEC.encode(buf, info.stats);
                    // A null creatorName is written as an empty string, so a decoded
                    // ModerationInfo never has a null creatorName.
                    ByteBufCodecs.STRING_UTF8.encode(buf, info.creatorName != null ? info.creatorName : "");
                    ByteBufCodecs.BOOL.encode(buf, info.safeguarded);
                },
                buf -> new ModerationInfo(
                        ByteBufCodecs.VAR_LONG.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        BlockPos.STREAM_CODEC.decode(buf),
                        SizeInfo.STREAM_CODEC.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf)
                )
        );
    }

    /**
     * This is a six-field composite. The moderation block goes last and is decoded by the
     * hand-written codec above.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelEntry> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SubLevelEntry::id,
            ResourceLocation.STREAM_CODEC, SubLevelEntry::levelId,
            ByteBufCodecs.STRING_UTF8, SubLevelEntry::label,
            ByteBufCodecs.VAR_LONG, SubLevelEntry::createdAtMillis,
            ByteBufCodecs.BOOL, SubLevelEntry::frozen,
            ModerationInfo.STREAM_CODEC, SubLevelEntry::moderation,
            SubLevelEntry::new
    );
}
