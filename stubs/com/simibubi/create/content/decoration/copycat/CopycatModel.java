// Stand-in for Create's CopycatModel (not the real library): the model-data key of a copycat block's material.
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public abstract class CopycatModel {
    public static final ModelProperty<BlockState> MATERIAL_PROPERTY = new ModelProperty<>();
}
