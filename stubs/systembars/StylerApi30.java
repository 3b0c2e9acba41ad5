// Stand-in for AndroidX's edge-to-edge from API 30: the insets API in place of the UI flags, and
// cutouts on every edge.
package systembars;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

/**
 * Sets the bar appearance through the window's insets controller, reports no UI flags, and lets
 * content extend into cutouts on every edge.
 */
public class StylerApi30 extends StylerApi29 {
    @Override
    public void setUp(BarStyle status, BarStyle navigation, Window window, View decor, boolean statusDark,
            boolean navigationDark) {
        super.setUp(status, navigation, window, decor, statusDark, navigationDark);
        window.setDecorFitsSystemWindows(false);
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        int appearance = (statusDark ? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                | (navigationDark ? 0 : WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        window.getInsetsController().setSystemBarsAppearance(appearance, light);
    }

    @Override
    protected int uiFlags(int flags, boolean statusDark, boolean navigationDark) {
        return 0;
    }

    @Override
    protected int cutoutMode() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
