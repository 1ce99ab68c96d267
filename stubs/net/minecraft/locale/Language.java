// Stand-in for Minecraft's Language (not the real library): en_us translations read from assets/*/lang/en_us.json of the class-path folders.
package net.minecraft.locale;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(loadClassPath());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return this.getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return this.entries.getOrDefault(key, fallback);
    }

    private static Map<String, String> loadClassPath() {
        final Map<String, String> out = new HashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = Language.class.getClassLoader();
            }
            final Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                final URL root = roots.nextElement();
                // Only class-path roots that are plain folders are read in this stub; assets
                // packed in jar files are skipped, and where two namespaces define the same key
                // the file read later wins.
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (final Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            out.putAll(parse(Files.readString(file)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Reads a flat JSON object of string values. */
    static Map<String, String> parse(String json) {
        final Map<String, String> out = new HashMap<>();
        final int[] at = {0};
        expect(json, at, '{');
        if (peek(json, at) == '}') {
            return out;
        }
        while (true) {
            final String key = string(json, at);
            expect(json, at, ':');
            // Values are kept verbatim, unlike Minecraft's language loader, which rewrites format
            // codes such as %d to %s; a value that is not a JSON string, such as a number, throws
            // here instead of being converted.
            out.put(key, string(json, at));
            if (peek(json, at) == ',') {
                at[0]++;
                continue;
            }
            expect(json, at, '}');
            return out;
        }
    }

    private static char peek(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
        if (at[0] >= s.length()) {
            throw new IllegalArgumentException("Unexpected end of JSON");
        }
        return s.charAt(at[0]);
    }

    private static void expect(String s, int[] at, char c) {
        if (peek(s, at) != c) {
            throw new IllegalArgumentException("Expected '" + c + "' at " + at[0]);
        }
        at[0]++;
    }

    private static String string(String s, int[] at) {
        expect(s, at, '"');
        final StringBuilder b = new StringBuilder();
        while (true) {
            char c = s.charAt(at[0]++);
            if (c == '"') {
                return b.toString();
            }
            if (c == '\\') {
                c = s.charAt(at[0]++);
                switch (c) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                    }
                    default -> b.append(c);
                }
            } else {
                b.append(c);
            }
        }
    }
}
