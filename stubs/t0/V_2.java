// Stand-in for a minified Kotlin closeFinally: a failure of close is added to the cause.
package t0;

import java.io.Closeable;

public final class V_2 {
    public static void f(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
