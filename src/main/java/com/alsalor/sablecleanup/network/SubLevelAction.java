/*
 * Actions travel by constant name, so renaming a constant changes the wire form.
 */
package com.alsalor.sablecleanup.network;

public enum SubLevelAction {
    TELEPORT,
    TELEPORT_TO_PLOT,
    MOVE_SUBLEVEL_TO_PLAYER,
    DELETE,
    TOGGLE_FREEZE,
    SAVE_SCHEMATIC,
    DISASSEMBLE,
    TOGGLE_BOOT,
    TOGGLE_IGNORE,
    TOGGLE_SAFEGUARD,
}
