/*
 * Builds a single config spec in the static initializer. It holds two day thresholds inside a
 * moderation_coloring section, each accepting 0 to 3650 and defaulting to 7.
 */
package com.alsalor.sablecleanup.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Color-thresholds for the /sablecleanup list rows.
 */
public final class SableCleanupConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue LONG_LIFE_DAYS;
    public static final ModConfigSpec.DoubleValue NO_MOVEMENT_DAYS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push and pop bracket the section so both keys sit under moderation_coloring. pop must
        // run before build so the spec is built from the top level.
        builder.push("moderation_coloring");

        LONG_LIFE_DAYS = builder.comment("A sub-level's row in the /sablecleanup list turns orange once it has existed for at least this many days.")
            .defineInRange("longLifeDays", 7.0D, 0.0D, 3650.0D);
        NO_MOVEMENT_DAYS = builder.comment("On top of longLifeDays, a sub-level's row turns red once it has also gone at least this many days without moving. Movement is only checked when the list is opened, not continuously.")
            .defineInRange("noMovementDays", 7.0D, 0.0D, 3650.0D);

        builder.pop();

        SPEC = builder.build();
    }

    private SableCleanupConfig() {
    }
}
