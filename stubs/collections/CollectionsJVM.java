// Stand-in for Kotlin's listOf(vararg).
package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CollectionsJVM {
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
