// Stand-in for Minecraft's CompoundTag (not the real library): a named map of NBT tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    /**
     * A null value is stored as given, whereas Minecraft's CompoundTag throws on it; write and
     * toString then fail on that entry.
     */
    @Nullable
    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public void putByte(String key, byte v) { put(key, ByteTag.valueOf(v)); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putIntArray(String key, int[] v) { put(key, new IntArrayTag(v)); }
    public void putUUID(String key, UUID v) { put(key, NbtUtils.createUUID(v)); }

    public boolean contains(String key) { return tags.containsKey(key); }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** An empty list when the key is missing, not a list, or a non-empty list of another element type. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag t && t.size() == 4;
    }

    public UUID getUUID(String key) { return NbtUtils.loadUUID(tags.get(key)); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys come out in hash-map order, where Minecraft's text form sorts them first, so the
        // printed order of entries can differ from the game's.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "")
                .append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(v));
        return sb.append('}').toString();
    }
}
