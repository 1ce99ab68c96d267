// Stand-in for Minecraft's KeyMapping (not the real library): a named key binding that counts presses until consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = InputConstants.getKey(keyCode, 0);
        ALL.add(this);
    }

    /** A press of a key as the keyboard handler delivers it while no screen is open. */
    public static void click(InputConstants.Key key) {
        for (final KeyMapping mapping : ALL) {
            if (!mapping.isUnbound() && mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    /** Binds this mapping to {@code key}, as the game's controls screen does. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(int keyCode, int scanCode) {
        return !this.isUnbound() && this.key.getValue() == keyCode;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public boolean isUnbound() {
        return this.key.equals(InputConstants.UNKNOWN);
    }

    public String getName() {
        return this.name;
    }
}
