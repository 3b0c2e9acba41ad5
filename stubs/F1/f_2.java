// Stand-in for a minified Kotlin standard library helper: null-safe equality.
package F1;

import java.util.Objects;

public final class f_2 {
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
