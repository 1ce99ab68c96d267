// Stand-in for Minecraft's ListTag (not the real library): an NBT list whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    ListTag(List<Tag> elements, byte type) {
        this.list.addAll(elements);
        this.type = type;
    }

    public int getElementType() { return type; }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag to list");
        if (type == TAG_END) type = tag.getId();
        else if (type != tag.getId()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    /**
     * Removing the last element keeps the element type, so the emptied list still rejects tags of
     * other types; Minecraft's ListTag resets the type to end once it becomes empty.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int getInt(int i) {
        return i >= 0 && i < size() && get(i) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public double getDouble(int i) {
        return i >= 0 && i < size() && get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0;
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
}
