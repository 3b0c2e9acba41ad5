// Stand-in for a minified Kotlin IntProgressionIterator; f tells whether a value is left.
package K1;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class b_2 implements Iterator<Integer> {
    private final int last;
    private final int step;
    public boolean f;
    private int next;

    public b_2(int first, int last, int step) {
        this.last = last;
        this.step = step;
        this.f = step > 0 ? first <= last : first >= last;
        this.next = first;
    }

    public int nextInt() {
        if (!f) {
            throw new NoSuchElementException();
        }
        int value = next;
        f = value != last;
        next = value + step;
        return value;
    }

    @Override
    public boolean hasNext() {
        return f;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
