/*
 * Marks NeoForge model data as virtual by using a model property that belongs to Ponder. The
 * property is looked up by reflection once, during class initialization. When the lookup fails,
 * markVirtual returns the data it was given unchanged.
 */
package com.alsalor.sablecleanup.diagram;

import java.lang.reflect.Field;

import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

final class VirtualRenderFlag {

    /**
     * Unchecked cast; the value is null whenever the reflective lookup fails.
     */
    private static final ModelProperty<Boolean> VIRTUAL_PROPERTY = (ModelProperty<Boolean>) resolveVirtualProperty();

    private VirtualRenderFlag() {
    }

    /**
     * Any reflective failure yields null, including a missing class or field and an access error.
     */
    private static ModelProperty<?> resolveVirtualProperty() {
        try {
            Class<?> helperClass = Class.forName("net.createmod.ponder.render.VirtualRenderHelper");
            Field field = helperClass.getField("VIRTUAL_PROPERTY");
            return (ModelProperty<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            // Ponder not loaded; no flag exists at runtime, return null so markVirtual is a no-op.
            return null;
        }
    }

    /**
     * Returns a new derived ModelData with the flag set to true; the input data is left as it was.
     */
    static ModelData markVirtual(ModelData data) {
        if (VIRTUAL_PROPERTY == null) return data;
        return data.derive().with(VIRTUAL_PROPERTY, Boolean.TRUE).build();
    }
}
