// Stand-in for FML's ModConfig (not the real library): config kinds; the file is <modid>-<type>.toml.
package net.neoforged.fml.config;

import java.util.Locale;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        CLIENT;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }
}
