// Stand-in for a minified Kotlin EmptyList.
package w1;

import java.util.AbstractList;

public final class p_2 extends AbstractList<Object> {
    public static final p_2 d = new p_2();

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
