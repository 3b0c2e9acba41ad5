// Stand-in for Kotlin's default Random, shared by the sprite's ticks and the bubbles.
package random;

import java.util.Random;

public final class RandomSource {
    public static final RandomSource shared = new RandomSource();

    public final Random random = new Random();

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    /** A random extra delay, under 20 s, before the next idle trick. */
    public long nextJitter() {
        return random.nextInt(20_000);
    }
}
