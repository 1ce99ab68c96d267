/*
 * Receives each server-to-client payload of the list screen and applies it on the main client
 * thread through enqueueWork. Opening the list is the one payload that can create a screen. Every
 * other reply goes through withOpenScreen to a callback on the SableListScreen already shown, and
 * is lost if the player has closed it or opened another screen.
 */
package com.alsalor.sablecleanup.client;

import com.alsalor.sablecleanup.diagram.DiagramDataPayload;
import com.alsalor.sablecleanup.diagram.DiagramTooLargePayload;
import com.alsalor.sablecleanup.diagram.SchematicListDataPayload;
import com.alsalor.sablecleanup.diagram.SchematicPreviewDataPayload;
import com.alsalor.sablecleanup.network.DisassembleTiltWarningPayload;
import com.alsalor.sablecleanup.network.OpenSableListPayload;
import com.alsalor.sablecleanup.network.SchematicBearingWarningPayload;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side handlers of the server-to-client payloads, registered by PayloadHandling. Each one
 * hands its payload to the open SableListScreen; only handleOpenList opens a screen.
 */
public final class ClientPayloadHandlers {
    /**
     * A holder of static handlers only, so it has no instances.
     */
    private ClientPayloadHandlers() {
    }

    /**
     * If a list screen is already open, only its entries are replaced and the payload's levelId is
     * not applied; the same screen object stays open. Only when no list screen is shown is a new
     * one built for that level.
     */
    public static void handleOpenList(final OpenSableListPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof SableListScreen screen) {
                screen.refreshEntries(data.entries());
            } else {
                minecraft.setScreen(new SableListScreen(data.levelId(), data.entries()));
            }
        });
    }

    /**
     * The handlers below differ only in which screen callback they call and which payload fields
     * they pass on unchanged.
     */
    public static void handleDiagramTooLarge(final DiagramTooLargePayload data, final IPayloadContext context) {
        withOpenScreen(context, screen -> screen.onDiagramTooLarge(data.subLevelId(), data.blockCount()));
    }

    public static void handleDiagramData(final DiagramDataPayload data, final IPayloadContext context) {
        // The template NBT is handed over still compressed; decoding it is left to the screen.
        withOpenScreen(context, screen -> screen.onDiagramData(data.subLevelId(), data.compressedTemplateNbt(), data.mass()));
    }

    public static void handleDisassembleTiltWarning(final DisassembleTiltWarningPayload data, final IPayloadContext context) {
        withOpenScreen(context, screen -> screen.onDisassembleTiltWarning(data.subLevelId(), data.tiltDegrees()));
    }

    public static void handleSchematicBearingWarning(final SchematicBearingWarningPayload data, final IPayloadContext context) {
        // The count passed on is the payload's contraption count, which the screen uses for its
        // confirm step.
        withOpenScreen(context, screen -> screen.onSchematicBearingWarning(data.subLevelId(), data.contraptionCount()));
    }

    public static void handleSchematicListData(final SchematicListDataPayload data, final IPayloadContext context) {
        withOpenScreen(context, screen -> screen.onSchematicList(data.entries()));
    }

    public static void handleSchematicPreviewData(final SchematicPreviewDataPayload data, final IPayloadContext context) {
        withOpenScreen(context, screen -> screen.onSchematicPreviewData(data.fileName(), data.compressedTemplateNbt()));
    }

    /**
     * Runs the action on the main client thread, and only while the list screen is open; replies
     * that arrive after it closed are dropped.
     */
    private static void withOpenScreen(final IPayloadContext context, final Consumer<SableListScreen> action) {
        context.enqueueWork(() -> {
            // The screen check runs inside the queued task, so it tests the screen open when the
            // task runs, not the one open when the payload arrived.
            if (Minecraft.getInstance().screen instanceof SableListScreen screen) {
                action.accept(screen);
            }
        });
    }
}
