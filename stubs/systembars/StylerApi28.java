// Stand-in for AndroidX's edge-to-edge from API 28: content also goes beside display cutouts.
package systembars;

import android.view.Window;
import android.view.WindowManager;

public class StylerApi28 extends StylerApi26 {
    @Override
    public void adjustWindow(Window window) {
        window.getAttributes().layoutInDisplayCutoutMode = cutoutMode();
    }

    protected int cutoutMode() {
        return WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
