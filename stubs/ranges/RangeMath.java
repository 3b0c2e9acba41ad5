// Stand-in for Kotlin's Int.coerceIn(min, max).
package ranges;

public final class RangeMath {
    public static int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max
                    + " is less than minimum " + min + ".");
        }
        return Math.max(min, Math.min(value, max));
    }
}
