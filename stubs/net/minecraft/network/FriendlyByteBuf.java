// Stand-in for Minecraft's FriendlyByteBuf (not the real library): game-format reads/writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Wraps the netty buffer rather than extending ByteBuf as Minecraft's class does, so only the
 * methods shown here exist; the string length checks throw IllegalStateException or
 * IllegalArgumentException where Minecraft throws netty's DecoderException or EncoderException.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** VarInt byte length, then UTF-8 bytes; at most maxLength characters. */
    public void writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        if (byteLength < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** VarInt length, then the bytes; at most maxLength bytes. */
    public void writeByteArray(byte[] bytes, int maxLength) {
        if (bytes.length > maxLength) throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxLength);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    public void writeBoolean(boolean v) { source.writeBoolean(v); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void writeLong(long v) { source.writeLong(v); }
    public long readLong() { return source.readLong(); }
    public void writeFloat(float v) { source.writeFloat(v); }
    public float readFloat() { return source.readFloat(); }
    public void writeDouble(double v) { source.writeDouble(v); }
    public double readDouble() { return source.readDouble(); }
}
