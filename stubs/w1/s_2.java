// Stand-in for a minified Kotlin mapOf(pairs): a map that keeps the pairs' order.
package w1;

import java.util.LinkedHashMap;
import java.util.Map;

import v1.b_2;

public final class s_2 {
    public static Map u(b_2[] pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (b_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
