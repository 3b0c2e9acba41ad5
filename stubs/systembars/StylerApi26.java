// Stand-in for AndroidX's edge-to-edge from API 26: adds dark navigation icons on a light bar.
package systembars;

import android.view.View;

public class StylerApi26 extends StylerLegacy {
    @Override
    protected int uiFlags(int flags, boolean statusDark, boolean navigationDark) {
        int base = super.uiFlags(flags, statusDark, navigationDark);
        return navigationDark ? base : base | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    }
}
