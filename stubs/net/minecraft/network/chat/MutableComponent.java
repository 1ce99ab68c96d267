// Stand-in for Minecraft's MutableComponent (not the real library): a literal or translatable text.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Objects;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        return text != null ? text : translate();
    }

    private String translate() {
        String format = Language.getInstance().getOrDefault(key);
        if (args.length == 0) return format;
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return String.format(format, plain);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args);
    }

    @Override
    public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args)); }

    @Override
    public String toString() { return getString(); }
}
