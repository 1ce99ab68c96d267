// Stand-in for NeoForge's ServerTickEvent (not the real library): posted around each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /** After the server ticked its levels. */
    public static class Post extends ServerTickEvent {
        public Post() {}
    }
}
