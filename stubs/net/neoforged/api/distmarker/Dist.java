// Stand-in for NeoForge's Dist (not the real library): which side of the game is running.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
