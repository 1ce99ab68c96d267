// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the real library): renderers by block entity type; nothing registers one, so every block entity has none.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public final class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Nullable
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) this.renderers.get(blockEntity.getType());
    }
}
