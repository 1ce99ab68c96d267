// Stand-in for Create's CopycatBlockEntity (not the real library): a copycat block that looks like its material block.
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatBlockEntity extends BlockEntity {
    /**
     * Air is the starting material in this stub, while Create starts it as its copycat base block.
     */
    private BlockState material = Blocks.AIR.defaultBlockState();

    public CopycatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The state argument is dropped in this stub, while Minecraft's BlockEntity constructor
        // takes it.
        super(type, pos);
    }

    public void setMaterial(BlockState material) { this.material = material; }

    @Override
    public ModelData getModelData() { return ModelData.builder().with(CopycatModel.MATERIAL_PROPERTY, material).build(); }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        material = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("Material"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("Material", NbtUtils.writeBlockState(material));
    }
}
