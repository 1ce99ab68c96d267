package com.alsalor.sablecleanup.diagram;

import java.lang.reflect.Field;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Runs a bake with Flywheel's rendering backend switched off, so block entities draw through
 * their plain renderers instead of Flywheel's instancing. Flywheel offers no setter for the
 * backend, so its client config value {@code backend} is set to {@code flywheel:off} and restored
 * afterwards. The lookup is reflective, so there is no hard dependency.
 */
final class FlywheelBackendOverride {

    /**
     * Resolved once at class load. Null means Flywheel is absent, and then runWithBackendOff just
     * runs the bake.
     */
    private static final ModConfigSpec.ConfigValue<String> BACKEND = (ModConfigSpec.ConfigValue<String>) resolveBackendValue();

    private FlywheelBackendOverride() {
    }

    private static ModConfigSpec.ConfigValue<?> resolveBackendValue() {
        try {
            Class<?> configClass = Class.forName("dev.engine_room.flywheel.impl.NeoForgeFlwConfig");
            Object config = configClass.getField("INSTANCE").get(null);
            Object client = configClass.getField("client").get(config);
            Field field = client.getClass().getField("backend");
            return (ModConfigSpec.ConfigValue<?>) field.get(client);
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Flywheel not loaded; there is no backend to switch off.
            return null;
        }
    }

    static void runWithBackendOff(Runnable bake) {
        if (BACKEND == null) {
            bake.run();
            return;
        }
        String previous = BACKEND.get();
        BACKEND.set("flywheel:off");
        try {
            bake.run();
        } finally {
            BACKEND.set(previous);
        }
    }
}
