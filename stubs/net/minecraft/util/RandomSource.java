// Stand-in for Minecraft's RandomSource (not the real library): made from a seed and handed to block models, which draw nothing from it.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create(long seed) {
        return new RandomSource() {};
    }
}
