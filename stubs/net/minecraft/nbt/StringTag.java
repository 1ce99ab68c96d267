// Stand-in for Minecraft's StringTag (not the real library): a modified-UTF-8 string NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Always double-quotes; Minecraft uses single quotes when the text's first quote mark is double.
 */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    public String getAsString() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
