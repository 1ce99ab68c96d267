// Stand-in for FML's ModContainer (not the real library): one loaded mod, its bus and its configs.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public IEventBus getEventBus() { return eventBus; }

    /** Loads config/&lt;modid&gt;-&lt;type&gt;.toml under the game folder (writing defaults when absent). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        try {
            spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.extension() + ".toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
