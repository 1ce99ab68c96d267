// Stand-in for Minecraft's ItemStack (not the real library): an item, a count and its data tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private final CompoundTag tag = new CompoundTag();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public boolean isEmpty() { return item == null || count <= 0; }
    /** The stack's data (stands in for its data components). */
    public CompoundTag getTag() { return tag; }

    @Override public String toString() { return isEmpty() ? "empty" : count + " " + item + tag; }
}
