// Stand-in for AndroidX's edge-to-edge before API 26: content behind both bars, bars coloured from
// their styles, dark status icons on a light status bar.
package systembars;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import compat.WindowStyler;

public class StylerLegacy implements WindowStyler {
    @Override
    public void setUp(BarStyle status, BarStyle navigation, Window window, View decor, boolean statusDark,
            boolean navigationDark) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(status.color(statusDark));
        window.setNavigationBarColor(navigation.color(navigationDark));
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decor.setSystemUiVisibility(uiFlags(flags, statusDark, navigationDark));
    }

    protected int uiFlags(int flags, boolean statusDark, boolean navigationDark) {
        return statusDark ? flags : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
}
