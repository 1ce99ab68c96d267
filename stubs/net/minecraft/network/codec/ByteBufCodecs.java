// Stand-in for Minecraft's ByteBufCodecs (not the real library): the primitive wire codecs (VarInt, UTF-8, ...).
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Builds the wire codecs from FriendlyByteBuf's read and write pairs; list() wraps an element
 * codec, writing a VarInt count and then each element in order.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    public static final StreamCodec<FriendlyByteBuf, Double> DOUBLE = StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private ByteBufCodecs() {}

    public static StreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> buf.writeUtf(s, maxLength), buf -> buf.readUtf(maxLength));
    }

    public static StreamCodec<FriendlyByteBuf, byte[]> byteArray(int maxLength) {
        return StreamCodec.of((buf, bytes) -> buf.writeByteArray(bytes, maxLength), buf -> buf.readByteArray(maxLength));
    }

    /** VarInt count, then each element. */
    public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, list) -> {
            buf.writeVarInt(list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int size = buf.readVarInt();
            List<V> list = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }
}
