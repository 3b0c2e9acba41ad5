// Stand-in for a minified Kotlin IntRange.
package K1;

public final class c_2 extends a_2 {
    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
