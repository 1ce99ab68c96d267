// Stand-in for Minecraft's NbtIo (not the real library): reads/writes the binary NBT format, plain or gzip.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(tag, data);
        }
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        // The accounter is passed in but never consulted; only nesting deeper than 512 is refused,
        // whereas Minecraft's reader also charges the bytes of each tag to the accounter and stops
        // when its quota runs out.
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                List<Tag> elements = new ArrayList<>();
                for (int i = 0; i < size; i++) elements.add(readPayload(elementType, in, depth + 1));
                return new ListTag(elements, elementType);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte id;
                while ((id = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(id, in, depth + 1));
                }
                return tag;
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
