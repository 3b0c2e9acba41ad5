/*
 * Robolectric tests of the overlay service as the plugin and the boot receiver bring it up. start
 * calls the plugin's start command, takes the service intent it recorded and runs create and
 * startCommand on a controller, then idles the looper so the posted work runs. The controller
 * field lets the @After method destroy whatever service a test left behind. advance moves time by
 * running the main looper's delayed tasks, and touch sends events straight to a view. The shared
 * "mellon.overlay" preferences are read and written directly, both to set up stored state and to
 * check what the service and the plugin recorded.
 */
package fr.lantatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.tauri.plugin.Invoke;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/** The overlay, as the plugin's start and the boot receiver bring it up. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the service opens; mode 0 is private.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("mellon.overlay", 0);
    /**
     * A real activity, since the plugin is built with one.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final CompanionOverlayPlugin plugin = new CompanionOverlayPlugin(activity);
    private ServiceController<CompanionOverlayService> controller;

    /**
     * Destroys any service a test left behind, so its window and the static running flag don't
     * carry over into the next test.
     */
    @After
    public void destroyService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private Invoke call(String command, String json) throws Exception {
        Invoke invoke = new Invoke(json);
        // Calls the command by name through reflection. The returned Invoke carries resolved,
        // rejected and data for the assertions.
        CompanionOverlayPlugin.class.getMethod(command, Invoke.class).invoke(plugin, invoke);
        return invoke;
    }

    /** The plugin's start, then what Android does with the service it asked for. */
    private CompanionOverlayService start(String json) throws Exception {
        // Permission is granted first, because the assertion below requires the plugin's start to
        // resolve.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(call("start", json).resolved);
        // The plugin only asks for the service. The controller plays Android's part with the
        // intent it asked for.
        Intent intent = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(CompanionOverlayService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * A MOVE is always sent, so a tap here is a move of zero length. All three events share one
     * time.
     */
    private static void touch(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }

    /**
     * Collects the lines from every greeting list, whatever its key, so a test can tell whether a
     * line is a greeting.
     */
    private static List<Object> greetings() {
        List<Object> lines = new ArrayList<>();
        ((Map<?, List>) CompanionBubbles.greetings).values().forEach(lines::addAll);
        return lines;
    }

    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startShowsTheChosenPetOverOtherAppsAnimating() throws Exception {
        CompanionOverlayService service = start("{\"appearance\":\"byte\",\"size\":\"large\"}");
        View window = service.root;
        CompanionSpriteView sprite = service.sprite;
        assertTrue(window.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, service.params.type);
        assertTrue((service.params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(((Map) CompanionAppearance.appearances).get("byte"), sprite.appearance);
        // "large" gives a 128 dp side.
        assertEquals(Math.round(128 * app.getResources().getDisplayMetrics().density), sprite.getLayoutParams().width);
        assertTrue(CompanionOverlayService.running);
        assertTrue(prefs.getBoolean("enabled", false));
        int frame = sprite.animFrame;
        // After 260 ms the frame has moved on by one, wrapping after four frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
        assertEquals((frame + 1) % 4, sprite.animFrame);

        // stop: the service ends, the window goes, and the boot receiver will not bring it back
        assertTrue(call("stop", "{}").resolved);
        // stop only asks Android to stop the service. The controller then destroys it as the
        // system would.
        assertNotNull(shadowOf(app).getNextStoppedService());
        controller.destroy();
        controller = null;
        assertFalse(window.isAttachedToWindow());
        assertFalse(sprite.animating);
        assertFalse(sprite.handler.hasCallbacks(sprite.tickRunnable));
        assertFalse(CompanionOverlayService.running);
        // This read defaults to true, so it passes only if false was stored.
        assertFalse(prefs.getBoolean("enabled", true));
    }

    @Test
    public void appearanceIdsFallBackToTheViewsDefault() throws Exception {
        // A blank 128 by 32 sheet, sent in base64 as the "basics" sheet of a private appearance
        // named "mine".
        Bitmap sheet = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sheet.compress(Bitmap.CompressFormat.PNG, 100, png);
        String sheets = "{\"basics\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}";
        // The sheets map is itself a JSON string, so it is quoted again inside the arguments.
        assertTrue(call("setPrivateAppearance", "{\"id\":\"mine\",\"sheets\":" + org.json.JSONObject.quote(sheets) + "}").resolved);

        CompanionSpriteView sprite = start("{\"appearance\":\"mine\"}").sprite;
        // The sheet lands under files/companions/mine, and appearance() lists it with a "file:"
        // prefix.
        String path = "file:" + new File(app.getFilesDir(), "companions/mine/basics.png").getPath();
        assertEquals(Map.of("basics", path), sprite.appearance.sheets);
        assertNotNull(sprite.loadBitmap(path));

        Object lumo = ((Map) CompanionAppearance.appearances).get("lumo");
        // A path-like id and an id with no folder both fall back to the view's default, which here
        // is "lumo".
        controller.get().show("../mine", 0, "medium");
        assertEquals(lumo, sprite.appearance);
        controller.get().show("empty", 0, "medium");
        assertEquals(lumo, sprite.appearance);
        // The growth stage goes straight into the frame index.
        controller.get().show("feuille", 4, "medium");
        assertEquals(4, sprite.frameIndex);
    }

    @Test
    public void aTapGivesATickleLineAndAnExpressionAndADragMovesTheWindow() throws Exception {
        CompanionOverlayService service = start("{}");
        int y = service.params.y;
        // A touch with no movement is a tap.
        touch(service.sprite, 0, 0);
        assertTrue(CompanionBubbles.tickleLines.contains(service.shownBubble.text));
        assertEquals(View.VISIBLE, service.bubbleView.getVisibility());
        assertTrue(CompanionSpriteView.expressions.contains(service.sprite.state));
        // The tickle line leaves the daily count at 0.
        assertEquals(0, prefs.getInt("bubbleCount", 0));

        service.hideBubble();
        // Moves the window by (40, 60) from x 0, so x becomes 40 and y its start plus 60. This
        // touch moved past the slop, so it shows no new bubble.
        touch(service.sprite, 40, 60);
        assertEquals(40, service.params.x);
        assertEquals(y + 60, service.params.y);
        assertNull(service.shownBubble);
    }

    @Test
    public void ambientBubblesKeepToTheDaysMaximumAndTheGap() throws Exception {
        // The limits are two bubbles a day, at least 15 minutes apart.
        CompanionOverlayService service = start("{\"bubbleMaxPerDay\":2,\"bubbleMinGapMinutes\":15}");
        // The first ambient run comes 5 s after the window is added, so at 6 s a greeting is
        // shown; 8 s later it has been hidden.
        advance(6);
        assertNotNull(service.shownBubble);
        assertTrue(greetings().contains(service.shownBubble.text));
        advance(8);
        assertNull(service.shownBubble);

        // At this point the clock is at 14 s, so the next 120 s bring the runs at 65 s and 125 s,
        // and the gap blocks both.
        advance(120);
        assertEquals("the gap holds", 1, prefs.getInt("bubbleCount", 0));
        // Moving the last bubble time 16 minutes back opens the gap, and the next run within 60 s
        // shows the second bubble.
        prefs.edit().putLong("bubbleLastAt", System.currentTimeMillis() - 16 * 60_000L).apply();
        advance(60);
        assertEquals("the gap has passed", 2, prefs.getInt("bubbleCount", 0));
        prefs.edit().putLong("bubbleLastAt", System.currentTimeMillis() - 16 * 60_000L).apply();
        // With the gap open again, the day's maximum of two gives null.
        assertNull("two a day", service.bubbles.nextAmbient());
    }

    @Test
    public void lowNeedsComeFirstThenEachCustomLineOnceThenGreetings() throws Exception {
        // A separate bubble source over the same preferences, reading what the commands below
        // store.
        CompanionBubbles bubbles = new CompanionBubbles(prefs);
        call("setBubbles", "{\"lines\":\"[{\\\"text\\\":\\\"Salut\\\",\\\"id\\\":\\\"s1\\\",\\\"action\\\":\\\"chat\\\"}]\"}");
        // Fullness 10 puts a feeding line first. With fullness 80 but fun 10 a play line comes,
        // and with no levels the custom line comes once, then greetings.
        call("setNeeds", "{\"fullness\":10,\"funLevel\":10,\"at\":" + System.currentTimeMillis() + "}");
        assertTrue(CompanionBubbles.feedLines.contains(bubbles.pickAmbient().text));
        call("setNeeds", "{\"fullness\":80,\"funLevel\":10,\"at\":" + System.currentTimeMillis() + "}");
        assertTrue(CompanionBubbles.playLines.contains(bubbles.pickAmbient().text));
        call("setNeeds", "{\"at\":" + System.currentTimeMillis() + "}");
        assertEquals(new Bubble(0, "Salut", "s1", "chat"), bubbles.pickAmbient());
        assertTrue(greetings().contains(bubbles.pickAmbient().text));
    }

    @Test
    public void aTapOnTheBubbleIsReportedOnceByStatus() throws Exception {
        call("setBubbles", "{\"lines\":\"[{\\\"text\\\":\\\"Salut\\\",\\\"id\\\":\\\"s1\\\",\\\"action\\\":\\\"chat\\\"}]\"}");
        CompanionOverlayService service = start("{}");
        // The custom line is the first ambient bubble, shown 5 s in.
        advance(6);
        assertEquals("Salut", service.shownBubble.text);
        touch(service.bubbleView, 0, 0);
        // Runs what the touch posted, including the click that calls openChat.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, service.bubbleView.getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // status reads what openChat stored. The second call sees no request, so each tap is
        // reported once.
        org.json.JSONObject status = call("status", "{}").data;
        assertTrue(status.getBoolean("openChatRequested"));
        assertEquals("{\"text\":\"Salut\",\"id\":\"s1\",\"action\":\"chat\"}", status.getJSONObject("bubble").toString());
        assertFalse(call("status", "{}").data.getBoolean("openChatRequested"));
    }

    @Test
    public void bootRestartsTheOverlayOnlyWhenEnabledAndAllowed() {
        // Both broadcasts must pass the same checks.
        for (String action : new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED"}) {
            prefs.edit().putBoolean("enabled", true).apply();
            // Enabled but not allowed to draw over other apps: no restart.
            ShadowSettings.setCanDrawOverlays(false);
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());

            ShadowSettings.setCanDrawOverlays(true);
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            Intent restart = shadowOf(app).getNextStartedService();
            assertEquals("fr.lantatra.android.overlay.START", restart.getAction());
            // with no extras, the service shows the pet as it was last started
            prefs.edit().putString("appearance", "izak").apply();
            controller = Robolectric.buildService(CompanionOverlayService.class, restart).create().startCommand(0, 1);
            assertEquals(((Map) CompanionAppearance.appearances).get("izak"), controller.get().sprite.appearance);
            controller.destroy();
            controller = null;

            // Allowed but not enabled: no restart either.
            prefs.edit().putBoolean("enabled", false).apply();
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());
        }
    }
}
