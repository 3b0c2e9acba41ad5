// Stand-in for AndroidX's SystemBarStyle: a bar's colour in light and in dark mode.
package systembars;

import android.graphics.Color;

public final class BarStyle {
    public final int lightColor;
    public final int darkColor;

    public BarStyle() {
        this.lightColor = Color.TRANSPARENT;
        this.darkColor = BarDefaults.color;
    }

    public int color(boolean dark) {
        return dark ? darkColor : lightColor;
    }
}
