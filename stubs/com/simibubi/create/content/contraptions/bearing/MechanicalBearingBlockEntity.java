// Stand-in for Create's MechanicalBearingBlockEntity (not the real library): a bearing holding another sub-level (e.g. a propeller) as its Sable connection.
package com.simibubi.create.content.contraptions.bearing;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Extends plain BlockEntity, unlike Create's bearing, which is a generating kinetic block entity.
 */
public class MechanicalBearingBlockEntity extends BlockEntity implements BlockEntitySubLevelActor {
    @Nullable private UUID attached;

    /**
     * The block state is dropped here, whereas Minecraft's BlockEntity constructor keeps it.
     */
    public MechanicalBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos);
    }

    /** The sub-level this bearing carries (null: none). */
    public void setAttached(@Nullable UUID subLevel) { this.attached = subLevel; }

    @Override
    public Collection<UUID> getConnectionDependencies() { return attached == null ? List.of() : List.of(attached); }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        attached = tag.hasUUID("SubLevel") ? tag.getUUID("SubLevel") : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (attached != null) tag.putUUID("SubLevel", attached);
    }
}
