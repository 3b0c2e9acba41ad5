// Stand-in for a minified AndroidX font callback base: a font that failed to load or loaded.
package E0;

import android.graphics.Typeface;

public abstract class f_2 {
    public f_2(int flags) {
    }

    /** The font failed to load, for the given reason. */
    public abstract void u(int reason);

    /** The font loaded; synchronous when it came before the request returned. */
    public abstract void v(Typeface typeface, boolean synchronous);
}
