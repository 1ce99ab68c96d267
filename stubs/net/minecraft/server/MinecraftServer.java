// Stand-in for Minecraft's integrated server (not the real library): levels, players, commands, ticks and saving of one game folder.
package net.minecraft.server;

import com.simibubi.create.foundation.utility.CreatePaths;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();
    /** What the console (createCommandSourceStack) was told. */
    public final List<Component> consoleMessages = new ArrayList<>();
    private boolean started;

    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
        CreatePaths.SCHEMATICS_DIR = gameDir.resolve("schematics");
        CreatePaths.UPLOADED_SCHEMATICS_DIR = CreatePaths.SCHEMATICS_DIR.resolve("uploaded");
    }

    public Path getWorldPath() { return worldDir; }

    /** The overworld saves in the world folder, others in world/dimensions/<namespace>/<path>. */
    public ServerLevel createLevel(ResourceKey<Level> key, boolean sable) {
        Path folder = key == Level.OVERWORLD ? worldDir
                : worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
        ServerLevel level = new ServerLevel(key, folder, sable);
        levels.put(key, level);
        if (started) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        return level;
    }

    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Commands getCommands() { return commands; }

    /** Registers the commands and loads the levels (posting the events). */
    public void start() {
        // Commands are registered once, here; in the game RegisterCommandsEvent fires again on
        // every data pack reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        started = true;
        for (ServerLevel level : getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    public ServerPlayer addPlayer(String name, int permissionLevel, ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, level, name, permissionLevel);
        player.setPos(x, y, z);
        player.connection = new Connection(player);
        level.addFreshEntity(player);
        players.add(player);
        return player;
    }

    /** One tick: every level ticks, then ServerTickEvent.Post. */
    public void tickServer() {
        // Only ServerTickEvent.Post is posted; NeoForge's server also posts ServerTickEvent.Pre
        // before the levels tick.
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    public void saveAll() {
        for (ServerLevel level : getAllLevels()) level.save();
    }

    public void stop() { saveAll(); }

    /** The console: permission 4, no player. */
    public CommandSourceStack createCommandSourceStack() {
        // Console output is collected in consoleMessages, where the game's console writes it to
        // the server log.
        return new CommandSourceStack(this, overworld(), null, 4, consoleMessages::add);
    }
}
