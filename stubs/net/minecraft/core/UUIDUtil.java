// Stand-in for Minecraft's UUIDUtil (not the real library): UUID <-> int[4] and a 16-byte UUID codec.
package net.minecraft.core;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /** Most significant then least significant bits, 8 bytes each. */
    public static final StreamCodec<FriendlyByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> { buf.writeLong(id.getMostSignificantBits()); buf.writeLong(id.getLeastSignificantBits()); },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    public static int[] uuidToIntArray(UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        return new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
