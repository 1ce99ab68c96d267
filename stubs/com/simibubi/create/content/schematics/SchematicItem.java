// Stand-in for Create's SchematicItem (not the real library): the schematic item naming a file and its owner.
package com.simibubi.create.content.schematics;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SchematicItem extends Item {
    public static final SchematicItem ITEM = new SchematicItem();

    public SchematicItem() {
        super(ResourceLocation.fromNamespaceAndPath("create", "schematic"));
    }

    /** A schematic item for `<uploaded>/<owner>/<schematic>`, not yet deployed. */
    public static ItemStack create(Level level, String schematic, String owner) {
        ItemStack stack = new ItemStack(ITEM, 1);
        stack.getTag().putString("File", schematic);
        stack.getTag().putString("Owner", owner);
        stack.getTag().putBoolean("Deployed", false);
        return stack;
    }
}
