package com.alsalor.sablecleanup.actions;

import com.alsalor.sablecleanup.SableCleanupTools;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

/**
 * Finds hazardous entities inside a sub-level's plot.
 *
 * <p>An entity counts as a hazard when its type is tagged {@code sable:create_contraption}.
 *
 * <p>This never throws: any failure is logged and an empty list is returned.
 */
final class SubLevelEntityHazardCheck {

    /**
     * Sable's entity tag for Create contraption entities.
     */
    private static final TagKey<EntityType<?>> CREATE_CONTRAPTION =
            TagKey.create(Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("sable", "create_contraption"));

    private SubLevelEntityHazardCheck() {
    }

    /**
     * Returns the hazardous entities present in the sub-level occupying {@code plotBounds},
     * or an empty list if none are found (or the check itself failed).
     *
     * @param level      the server level the sub-level lives in
     * @param plotBounds the sub-level's plot bounding box
     */
    static List<Entity> findHazards(ServerLevel level, BoundingBox3ic plotBounds) {
        // Catches Exception only, so Errors still propagate. For a plot with minX 0 and maxX 15,
        // the box below spans x 0 to 16 and covers all 16 blocks.
        try {
            // Block bounds are inclusive, so the box extends one past each max coordinate.
            AABB aabb = new AABB(
                    plotBounds.minX(),
                    plotBounds.minY(),
                    plotBounds.minZ(),
                    plotBounds.maxX() + 1,
                    plotBounds.maxY() + 1,
                    plotBounds.maxZ() + 1
            );
            // A null exclusion entity means no entity is skipped. The tag test alone decides what
            // counts as a hazard.
            return level.getEntities((Entity) null, aabb, entity -> entity.getType().is(CREATE_CONTRAPTION));
        } catch (Exception e) {
            SableCleanupTools.LOGGER.warn(
                    "[sablecleanup] findHazards failed, proceeding as if no hazards were found",
                    e);
            return List.of();
        }
    }
}
