/*
 * Registers every custom payload of the mod with NeoForge and routes each client-to-server payload
 * to its server-side worker. onRegisterPayloadHandlers must run during
 * RegisterPayloadHandlersEvent, before any of these payloads is sent; it binds each TYPE to its
 * STREAM_CODEC and a handler. Every server handler follows one path: it defers its body with
 * enqueueWork, drops the request unless the sender is a ServerPlayer with gamemaster permission,
 * then calls a single method of SubLevelActionExecutor, SubLevelListBuilder, DiagramExtractor or
 * SchematicBrowser. Server-to-client payloads get real handlers from ClientPayloadHandlers only on
 * a client distribution.
 */
package com.alsalor.sablecleanup.network;

import com.alsalor.sablecleanup.actions.SubLevelActionExecutor;
import com.alsalor.sablecleanup.actions.SubLevelListBuilder;
import com.alsalor.sablecleanup.client.ClientPayloadHandlers;
import com.alsalor.sablecleanup.diagram.DiagramDataPayload;
import com.alsalor.sablecleanup.diagram.DiagramExtractor;
import com.alsalor.sablecleanup.diagram.DiagramRequestPayload;
import com.alsalor.sablecleanup.diagram.DiagramTooLargePayload;
import com.alsalor.sablecleanup.diagram.SchematicBrowser;
import com.alsalor.sablecleanup.diagram.SchematicDeletePayload;
import com.alsalor.sablecleanup.diagram.SchematicImportPayload;
import com.alsalor.sablecleanup.diagram.SchematicListDataPayload;
import com.alsalor.sablecleanup.diagram.SchematicListRequestPayload;
import com.alsalor.sablecleanup.diagram.SchematicPreviewDataPayload;
import com.alsalor.sablecleanup.diagram.SchematicPreviewRequestPayload;
import com.alsalor.sablecleanup.diagram.SchematicUploadPayload;

import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PayloadHandling {
    @SubscribeEvent
    public void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // NeoForge compares the version string "1" between the two sides for the payloads of this
        // registrar. Change it when any codec's wire layout changes, so that mismatched sides are
        // detected when they connect.
        PayloadRegistrar registrar = event.registrar("1");

        // Client -> Server payloads
        registrar.playToServer(
                SubLevelActionPayload.TYPE,
                SubLevelActionPayload.STREAM_CODEC,
                PayloadHandling::handleAction
        );

        // This is the bulk counterpart of the single action above: one payload carries many ids
        // that share one action.
        registrar.playToServer(
                BulkActionPayload.TYPE,
                BulkActionPayload.STREAM_CODEC,
                PayloadHandling::handleBulkAction
        );

        // Renames travel as their own payload because they carry free text, which the action enum
        // cannot express.
        registrar.playToServer(
                RenameSubLevelPayload.TYPE,
                RenameSubLevelPayload.STREAM_CODEC,
                PayloadHandling::handleRename
        );

        // The reload request carries only a level id. Its handler rebuilds the list through
        // SubLevelListBuilder.buildAndSend.
        registrar.playToServer(
                ReloadSubLevelListPayload.TYPE,
                ReloadSubLevelListPayload.STREAM_CODEC,
                PayloadHandling::handleReloadList
        );

        // The diagram and schematic payloads below keep their codecs in the diagram package. Each
        // one maps to one of the handlers at the bottom of this class.
        registrar.playToServer(
                DiagramRequestPayload.TYPE,
                DiagramRequestPayload.STREAM_CODEC,
                PayloadHandling::handleDiagramRequest
        );

        registrar.playToServer(
                SchematicListRequestPayload.TYPE,
                SchematicListRequestPayload.STREAM_CODEC,
                PayloadHandling::handleSchematicListRequest
        );

        registrar.playToServer(
                SchematicPreviewRequestPayload.TYPE,
                SchematicPreviewRequestPayload.STREAM_CODEC,
                PayloadHandling::handleSchematicPreviewRequest
        );

        registrar.playToServer(
                SchematicUploadPayload.TYPE,
                SchematicUploadPayload.STREAM_CODEC,
                PayloadHandling::handleSchematicUpload
        );

        registrar.playToServer(
                SchematicDeletePayload.TYPE,
                SchematicDeletePayload.STREAM_CODEC,
                PayloadHandling::handleSchematicDelete
        );

        registrar.playToServer(
                SchematicImportPayload.TYPE,
                SchematicImportPayload.STREAM_CODEC,
                PayloadHandling::handleSchematicImport
        );

        // Server -> Client payloads: register on the client a real handler, otherwise a no-op
        if (FMLEnvironment.dist.isClient()) {
            // ClientPayloadHandlers is referenced only inside this branch, which keeps a dedicated
            // server from resolving that client class. Method references are linked only when
            // their code first runs.
            registrar.playToClient(
                    OpenSableListPayload.TYPE,
                    OpenSableListPayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleOpenList
            );

            registrar.playToClient(
                    DiagramTooLargePayload.TYPE,
                    DiagramTooLargePayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleDiagramTooLarge
            );

            registrar.playToClient(
                    DiagramDataPayload.TYPE,
                    DiagramDataPayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleDiagramData
            );

            registrar.playToClient(
                    DisassembleTiltWarningPayload.TYPE,
                    DisassembleTiltWarningPayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleDisassembleTiltWarning
            );

            registrar.playToClient(
                    SchematicBearingWarningPayload.TYPE,
                    SchematicBearingWarningPayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleSchematicBearingWarning
            );

            registrar.playToClient(
                    SchematicListDataPayload.TYPE,
                    SchematicListDataPayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleSchematicListData
            );

            registrar.playToClient(
                    SchematicPreviewDataPayload.TYPE,
                    SchematicPreviewDataPayload.STREAM_CODEC,
                    ClientPayloadHandlers::handleSchematicPreviewData
            );
        } else {
            // A dedicated server still registers each server-to-client type with its codec, so it
            // can encode and send them; noOp fills the required handler slot. These seven
            // registrations must stay in step with the seven client registrations above.
            registrar.playToClient(OpenSableListPayload.TYPE, OpenSableListPayload.STREAM_CODEC, PayloadHandling::noOp);
            registrar.playToClient(DiagramTooLargePayload.TYPE, DiagramTooLargePayload.STREAM_CODEC, PayloadHandling::noOp);
            registrar.playToClient(DiagramDataPayload.TYPE, DiagramDataPayload.STREAM_CODEC, PayloadHandling::noOp);
            registrar.playToClient(DisassembleTiltWarningPayload.TYPE, DisassembleTiltWarningPayload.STREAM_CODEC, PayloadHandling::noOp);
            registrar.playToClient(SchematicBearingWarningPayload.TYPE, SchematicBearingWarningPayload.STREAM_CODEC, PayloadHandling::noOp);
            registrar.playToClient(SchematicListDataPayload.TYPE, SchematicListDataPayload.STREAM_CODEC, PayloadHandling::noOp);
            registrar.playToClient(SchematicPreviewDataPayload.TYPE, SchematicPreviewDataPayload.STREAM_CODEC, PayloadHandling::noOp);
        }
    }

    /**
     * The method is generic, so one method reference fits every payload type. It ignores both the
     * payload and the context.
     */
    private static <T extends CustomPacketPayload> void noOp(final T data, final IPayloadContext context) {
        // no-op on server for client payloads
    }

    // --- Server-side handlers ---

    private static void handleReloadList(final ReloadSubLevelListPayload data, final IPayloadContext context) {
        // enqueueWork runs the lambda on the main game thread, where world and player state may be
        // touched. Both the permission check and the work happen there.
        context.enqueueWork(() -> {
            Player sender = context.player();
            // Requests are dropped with no reply when the sender is not a ServerPlayer or lacks
            // permission level LEVEL_GAMEMASTERS. The pattern binding supplies the typed player
            // used below, and every handler in this class repeats this same gate.
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            // The level to rebuild comes from the client's payload, not from the player's current
            // level.
            SubLevelListBuilder.buildAndSend(player, data.levelId());
        });
    }

    /**
     * The whole payload, including its action and force flag, is passed on unchanged. This handler
     * validates neither the action nor the ids itself.
     */
    private static void handleAction(final SubLevelActionPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SubLevelActionExecutor.execute(player, data);
        });
    }

    /**
     * Uses the same gate as handleAction. The id list arrives as one payload, so executeBulk
     * receives all ids in a single call rather than one call per id.
     */
    private static void handleBulkAction(final BulkActionPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SubLevelActionExecutor.executeBulk(player, data);
        });
    }

    /**
     * newName arrives as any UTF-8 string within the codec's limit and is forwarded here without
     * any length or content check.
     */
    private static void handleRename(final RenameSubLevelPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SubLevelActionExecutor.executeRename(player, data);
        });
    }

    /**
     * The diagram request is forwarded whole to DiagramExtractor.handle, together with the player
     * who asked.
     */
    private static void handleDiagramRequest(final DiagramRequestPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            DiagramExtractor.handle(player, data);
        });
    }

    /**
     * The payload's contents are never read here; only the sender is used for the list request.
     */
    private static void handleSchematicListRequest(final SchematicListRequestPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SchematicBrowser.handleListRequest(player);
        });
    }

    /**
     * The preview request is passed whole to SchematicBrowser.handlePreviewRequest.
     */
    private static void handleSchematicPreviewRequest(final SchematicPreviewRequestPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SchematicBrowser.handlePreviewRequest(player, data);
        });
    }

    /**
     * Upload, delete and import pass the same gate, and each forwards the full payload to its own
     * SchematicBrowser method. File-level effects therefore depend only on the permission check
     * above.
     */
    private static void handleSchematicUpload(final SchematicUploadPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SchematicBrowser.handleUploadRequest(player, data);
        });
    }

    private static void handleSchematicDelete(final SchematicDeletePayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SchematicBrowser.handleDeleteRequest(player, data);
        });
    }

    private static void handleSchematicImport(final SchematicImportPayload data, final IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player) || !player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
            SchematicBrowser.handleImportRequest(player, data);
        });
    }
}
