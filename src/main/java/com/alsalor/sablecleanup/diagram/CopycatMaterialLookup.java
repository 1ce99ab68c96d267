package com.alsalor.sablecleanup.diagram;

import java.lang.reflect.Field;

import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Reads the material of a Create copycat block from its model data when Create is present. The
 * lookup is reflective, so there is no hard dependency.
 */
final class CopycatMaterialLookup {

    /**
     * Resolved once at class load. Null means Create is absent, and then tryGetMaterial returns null.
     */
    private static final ModelProperty<BlockState> MATERIAL_PROPERTY = (ModelProperty<BlockState>) resolveMaterialProperty();

    private CopycatMaterialLookup() {
    }

    private static ModelProperty<?> resolveMaterialProperty() {
        try {
            Class<?> modelClass = Class.forName("com.simibubi.create.content.decoration.copycat.CopycatModel");
            Field field = modelClass.getField("MATERIAL_PROPERTY");
            return (ModelProperty<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            // Create not loaded; no copycat material can exist.
            return null;
        }
    }

    static BlockState tryGetMaterial(ModelData data) {
        if (MATERIAL_PROPERTY == null) return null;
        return data.get(MATERIAL_PROPERTY);
    }
}
