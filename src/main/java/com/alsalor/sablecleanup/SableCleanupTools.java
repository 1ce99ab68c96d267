/*
 * Bootstraps the mod: the constructor hooks its listeners onto the game event bus, puts payload
 * handling on the mod bus and registers a client config. The command handler then adds a
 * /sablecleanup command that only game masters can run. Running it builds the sub-level list for
 * the sender's current dimension and sends it to that player.
 */
package com.alsalor.sablecleanup;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import com.alsalor.sablecleanup.actions.SubLevelListBuilder;
import com.alsalor.sablecleanup.config.SableCleanupConfig;
import com.alsalor.sablecleanup.network.PayloadHandling;
import com.alsalor.sablecleanup.unloaded.UnloadedSubLevelLoader;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/** Mod entry point on NeoForge. */
@Mod(SableCleanupTools.MODID)
public class SableCleanupTools {
	public static final String MODID = "sablecleanup";

	public static final Logger LOGGER = LogUtils.getLogger();

	public SableCleanupTools(IEventBus modEventBus, ModContainer modContainer) {
		// Registering this instance is what lets onRegisterCommands receive RegisterCommandsEvent.
		NeoForge.EVENT_BUS.register(this);
		NeoForge.EVENT_BUS.register(new SubLevelContainerListener());
		NeoForge.EVENT_BUS.register(UnloadedSubLevelLoader.INSTANCE);
		modEventBus.register(new PayloadHandling());
		modContainer.registerConfig(ModConfig.Type.CLIENT, SableCleanupConfig.SPEC);
	}

	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(
			Commands.literal("sablecleanup")
				// Level 2 = game master / cheats — the level that /give, /gamemode etc. require.
				.requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.executes(this::executeOpenList)
		);
	}

	private int executeOpenList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		// When the command is run from the console or a command block there is no player, so this
		// throws a CommandSyntaxException and nothing is sent.
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		SubLevelListBuilder.buildAndSend(player, ctx.getSource().getLevel().dimension().location());
		// Returning 1 tells Brigadier the command succeeded once.
		return 1;
	}
}
