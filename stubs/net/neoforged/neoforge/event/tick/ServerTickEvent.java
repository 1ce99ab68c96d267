// Stand-in for NeoForge's ServerTickEvent (not the real library): posted around each server tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) { this.server = server; }

    /** After the server ticked its levels. */
    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) { super(server); }
    }
}
