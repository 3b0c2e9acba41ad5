// Stand-in for Kotlin's map.values.first().
package collections;

import java.util.Map;

public final class MapLookups {
    public static <V> V firstValue(Map<?, V> map) {
        return map.values().iterator().next();
    }
}
