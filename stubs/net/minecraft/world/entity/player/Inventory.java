// Stand-in for Minecraft's player Inventory (not the real library): 36 slots of unstackable handling.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

    /** Puts the stack in the first empty slot; false when all are taken. */
    public boolean add(ItemStack stack) {
        int slot = items.indexOf(ItemStack.EMPTY);
        if (stack.isEmpty() || slot < 0) return false;
        items.set(slot, stack);
        return true;
    }
}
