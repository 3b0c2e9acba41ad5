/*
 * Robolectric tests for the main activity's edge-to-edge window and its ipc bridge, the permission
 * and log-tag helpers, and ChipFontCallback in its two constructor modes. Each test works against
 * the shared Robolectric application. The ipc check counts new entries in Rust.received instead of
 * expecting an empty list, since earlier tests may already have posted to it.
 */
package fr.lantatra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

import app.font.ChipFontCallback;
import com.google.android.material.chip.Chip;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import systembars.BarDefaults;

/** The main activity and its web view, and the helpers around it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Permissions granted through this application's shadow are what PermissionHelper sees below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainActivityShowsTheWebViewEdgeToEdge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Window window = activity.getWindow();
        assertEquals(BarDefaults.color, window.getStatusBarColor());
        assertEquals(BarDefaults.color, window.getNavigationBarColor());
        assertFalse(window.isNavigationBarContrastEnforced());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.getAttributes().layoutInDisplayCutoutMode);
        assertTrue(activity.webView.isAttachedToWindow());

        // Fetches the bridge the web view registered under the name "ipc", so the test calls the
        // same object a page would.
        Ipc ipc = (Ipc) shadowOf(activity.webView).getJavascriptInterface("ipc");
        int before = Rust.received.size();
        ipc.postMessage("{\"cmd\":\"ping\"}");
        // The null message adds nothing: two calls grow the list by one.
        ipc.postMessage(null);
        assertEquals(before + 1, Rust.received.size());
        // Each received entry is three strings: "main", the origin, and the message exactly as it
        // was posted.
        assertArrayEquals(new String[]{"main", "tauri://localhost", "{\"cmd\":\"ping\"}"}, Rust.received.get(before));
    }

    @Test
    public void permissionsMustAllBeGrantedAndLogTagsJoinTheirParts() {
        String[] both = {"android.permission.SYSTEM_ALERT_WINDOW", "android.permission.CAMERA"};
        shadowOf(app).grantPermissions("android.permission.SYSTEM_ALERT_WINDOW");
        // Holding one of the two permissions is not enough; both must be granted.
        assertFalse(PermissionHelper.hasPermissions(app, both));
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertTrue(PermissionHelper.hasPermissions(app, both));
        // An empty request is true even without a context.
        assertTrue(PermissionHelper.hasPermissions(null, new String[0]));

        // Without parts the tag is bare; parts are joined with "/".
        assertEquals("Tauri", Logger.Companion.buildTag());
        assertEquals("Tauri/a/b", Logger.Companion.buildTag("a", "b"));
    }

    @Test
    public void chipFontCallbackRefreshesTheChipOrMarksItsHelperDirty() {
        Chip chip = new Chip(app);
        chip.setText("old");
        chip.h.F0 = true;
        chip.h.H = "new";
        // With first argument 0 the callback is given the chip, and v with false makes the chip
        // show "new".
        new ChipFontCallback(0, chip).v(Typeface.DEFAULT, false);
        assertEquals("new", chip.getText().toString());

        // Counts invalidateDrawable calls, which are the drawable's redraw requests.
        AtomicInteger redraws = new AtomicInteger();
        app.font.f_2 drawable = new app.font.f_2();
        drawable.H = "text";
        drawable.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { redraws.incrementAndGet(); }
            public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        });
        j1.i helper = new j1.i(drawable);
        helper.d = false;
        ChipFontCallback callback = new ChipFontCallback(1, helper);
        // v with true leaves helper.d false and asks for no redraw, while v with false sets it and
        // asks for one.
        callback.v(Typeface.DEFAULT, true);
        assertFalse(helper.d);
        assertEquals(0, redraws.get());
        callback.v(Typeface.DEFAULT, false);
        assertTrue(helper.d);
        assertEquals(1, redraws.get());
        assertTrue(drawable.getIntrinsicWidth() > 0);
        helper.d = false;
        // u(-3) sets helper.d again and brings the redraw count to two.
        callback.u(-3);
        assertTrue(helper.d);
        assertEquals(2, redraws.get());
    }
}
