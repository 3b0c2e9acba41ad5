// Stand-in for AndroidX's edge-to-edge implementation interface: lays a window out behind its
// system bars.
package compat;

import android.view.View;
import android.view.Window;

import systembars.BarStyle;

public interface WindowStyler {
    void setUp(BarStyle status, BarStyle navigation, Window window, View decor, boolean statusDark,
            boolean navigationDark);

    /** Window settings that come after setUp; nothing before API 28. */
    default void adjustWindow(Window window) {
    }
}
