// Stand-in for Minecraft's RandomSource (not the real library): a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public float nextFloat() { return random.nextFloat(); }
        };
    }

    int nextInt(int bound);
    float nextFloat();
}
