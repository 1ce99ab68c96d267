// Stand-in for Minecraft's InputConstants (not the real library): key ids and the held-key state a run sets.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? UNKNOWN : new Key(keyCode);
    }

    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Stand-in only: holds or releases a key (e.g. GLFW_KEY_LEFT_SHIFT) for the code that polls the keyboard. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public record Key(int value) {
        public int getValue() {
            return this.value;
        }
    }
}
