// Stand-in for NeoForge's LevelEvent (not the real library): events about a whole level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /** Posted when a level has been loaded (the stand-in server posts it from start()). */
    public static class Load extends LevelEvent {
        public Load(Level level) { super(level); }
    }
}
