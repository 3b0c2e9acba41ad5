// Stand-in for AndroidX's edge-to-edge from API 29: the system adds no contrast scrim of its own.
package systembars;

import android.view.View;
import android.view.Window;

public class StylerApi29 extends StylerApi28 {
    @Override
    public void setUp(BarStyle status, BarStyle navigation, Window window, View decor, boolean statusDark,
            boolean navigationDark) {
        super.setUp(status, navigation, window, decor, statusDark, navigationDark);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
    }
}
