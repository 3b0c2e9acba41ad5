// Stand-in for AndroidX's default system bar scrim.
package systembars;

import android.graphics.Color;

public final class BarDefaults {
    /** The scrim behind dark bars' icons: a translucent near-black. */
    public static final int color = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
}
