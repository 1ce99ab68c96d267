// Stand-in for NeoForge's ModConfigSpec (not the real library): typed config values read from a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /**
     * Reads the file (when present) into every value; missing or malformed entries take their default,
     * out-of-range numbers are clamped, and the file is (re)written with comments when anything was fixed.
     */
    public void load(Path file) throws IOException {
        CommentedConfig config;
        boolean dirty = !Files.exists(file);
        if (dirty) {
            config = TomlFormat.newConfig();
        } else {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = TomlFormat.instance().createParser().parse(reader);
            }
        }
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object fixed = value.accept(raw);
            if (!fixed.equals(raw)) {
                config.set(value.path, fixed);
                dirty = true;
            }
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        if (dirty) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * The pending comment is not given to the pushed section here: it stays set and lands on
         * the next defined value, whereas NeoForge attaches it to the section.
         */
        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Arrays.asList(name.split("\\.")));
            DoubleValue value = new DoubleValue(full, defaultValue, min, max, comment);
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /** Takes the file's raw value (null when missing) and returns the value kept. */
        abstract T accept(Object raw);

        @Override
        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        /**
         * Only the value held in memory changes, while NeoForge's set also writes it into the
         * loaded config.
         */
        public void set(T value) { this.value = value; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Double accept(Object raw) {
            value = raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue;
            return value;
        }
    }
}
