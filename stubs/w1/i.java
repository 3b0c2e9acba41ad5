// Stand-in for a minified Kotlin collectionSizeOrDefault(10).
package w1;

import java.util.Collection;

public final class i {
    public static int D(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
