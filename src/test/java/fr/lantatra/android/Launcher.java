/*
 * Reads commands from standard input and drives the app under Robolectric, one line at a time.
 * perform handles a few words itself (grant, revoke, boot, wait, ipc, tap, drag, screen) and
 * treats any other word as the name of a plugin @Command, called through reflection with the rest
 * of the line as JSON. After each line the main looper is idled, runServices applies the recorded
 * service stops and starts, the looper is idled again, started activities are printed, and a
 * one-line overlay summary closes the step. The service field holds the only overlay instance: it
 * is created on the first start request and dropped on each stop or boot.
 */
package fr.lantatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start: runs the app under Robolectric, which does Android's part, and does Tauri's part
 * itself: it creates the plugin with the activity and calls its commands, one line of standard
 * input at a time, printing each answer and what the overlay shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private Application app;
    private Activity activity;
    private ServiceController<CompanionOverlayService> service;

    /**
     * When run as a program, it runs the test below through JUnitCore, prints each failure's trace
     * to stderr, and exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = activity.getApplication();
        CompanionOverlayPlugin plugin = new CompanionOverlayPlugin(activity);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Loops until the end of input. Blank lines and lines starting with "#" produce no output.
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            System.out.println("  " + perform(plugin, line));
            // The first idle runs what the command posted to the main thread, so its effects are
            // in place before services change. The second idle runs what the service posted in
            // turn, such as its sprite tick.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            // Prints every activity start recorded since the previous line: by short class name,
            // or by action and data when the intent names no component.
            for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  opens: " + (opened.getComponent() != null ? opened.getComponent().getShortClassName()
                        : opened.getAction() + " " + opened.getData()));
            }
            System.out.println("  " + overlay());
        }
    }

    private String perform(CompanionOverlayPlugin plugin, String line) throws Exception {
        // Splits into the first word and the whole rest, so JSON containing spaces stays in one
        // piece, e.g. start {"size": "large"} gives "start" and the JSON.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "grant":
            case "revoke":
                // Sets whether drawing over other apps is allowed, which the boot receiver checks
                // before it restarts the overlay.
                ShadowSettings.setCanDrawOverlays(words[0].equals("grant"));
                return "drawing over other apps " + (words[0].equals("grant") ? "allowed" : "refused");
            case "boot":
                // Destroys the current service first, as a reboot would. runServices then builds a
                // new one if the receiver asks for it.
                destroyService();
                app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
                return "restarted, BOOT_COMPLETED sent";
            case "wait":
                // Advances the main looper's clock by the given number of seconds, running each
                // delayed task that falls due in that span, such as ambient bubbles and hides.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest)));
                return rest + " s passed";
            case "ipc":
                ((Ipc) shadowOf(((MainActivity) activity).webView).getJavascriptInterface("ipc")).postMessage(rest);
                // Prints the last entry in the list, so if this message added none, an earlier
                // entry is printed again.
                return Rust.received.isEmpty() ? "rust received nothing"
                        : "rust received " + String.join(" | ", Rust.received.get(Rust.received.size() - 1));
            case "tap":
            case "drag":
            case "screen":
                // tap, drag and screen act on the overlay's views, so they need a service.
                if (service == null) {
                    return "no overlay";
                }
                return overlayAction(service.get(), words[0], rest);
            default:
                // A command with nothing after it gets "{}" as its arguments.
                return command(plugin, words[0], rest.isEmpty() ? "{}" : rest);
        }
    }

    private static String command(CompanionOverlayPlugin plugin, String name, String json) throws Exception {
        Method method;
        try {
            // Only public methods that take one Invoke and carry @Command can be called. Any other
            // name is reported as unknown rather than thrown.
            method = CompanionOverlayPlugin.class.getMethod(name, Invoke.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null || !method.isAnnotationPresent(Command.class)) {
            return "unknown command: " + name;
        }
        Invoke invoke = new Invoke(json);
        try {
            method.invoke(plugin, invoke);
        } catch (InvocationTargetException e) {
            return "failed: " + e.getCause();
        }
        if (invoke.rejected != null) {
            return "rejected: " + invoke.rejected;
        }
        // An invoke that was neither rejected nor resolved is printed as pending.
        return invoke.resolved ? "resolved" + (invoke.data != null ? " " + invoke.data : "") : "pending";
    }

    private String overlayAction(CompanionOverlayService overlay, String action, String rest) throws Exception {
        String[] args = rest.split("\\s+");
        switch (action) {
            case "tap":
                // "bubble" taps the bubble view and any other word taps the sprite. An empty rest
                // splits into one empty word, so it taps the sprite too.
                touch(args[0].equals("bubble") ? overlay.bubbleView : overlay.sprite, 0, 0);
                return "tapped the " + args[0];
            case "drag":
                // drag needs two numbers. The printed position shows where DragOrTap moved the
                // window.
                touch(overlay.sprite, Float.parseFloat(args[0]), Float.parseFloat(args[1]));
                return "window at (" + overlay.params.x + ", " + overlay.params.y + ")";
            default:
                View root = overlay.root;
                // screen draws the whole window, bubble and sprite, into a bitmap of its current
                // size and writes it as a PNG to the path given in rest. Native graphics mode is
                // what makes the drawn pixels real.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream file = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                return "wrote " + rest + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
        }
    }

    /** A finger down at the view's centre, moved by (dx, dy), and up. */
    private static void touch(View view, float dx, float dy) {
        // The three events share one down time, 50 ms apart. MOVE is sent only for a non-zero
        // offset, so a tap is DOWN then UP at the view's centre.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** As Android would: stops the services that the app asked to stop, starts those it asked to start. */
    private void runServices() {
        // Stops are handled before starts, so a stop followed by a start in one command ends with
        // a fresh service.
        while (shadowOf(app).getNextStoppedService() != null) {
            destroyService();
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // The service is created once and then reused: a second start only delivers another
            // start command, as on a device.
            if (service == null) {
                service = Robolectric.buildService(CompanionOverlayService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
        }
    }

    private void destroyService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /**
     * One line: the built-in id of the appearance, or "private" if it matches none; the animation
     * state and frame; the growth stage and blink, for appearances with growth stages only; the
     * sprite's size in pixels; and the shown bubble's text.
     */
    private String overlay() {
        if (service == null || service.get().root == null) {
            return "overlay: none (running=" + CompanionOverlayService.running + ")";
        }
        CompanionOverlayService overlay = service.get();
        CompanionSpriteView sprite = overlay.sprite;
        String appearance = "private";
        // Compares against every built-in with equals. If two matched, the later one in the map's
        // order would be printed.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) CompanionAppearance.appearances).entrySet()) {
            if (entry.getValue().equals(sprite.appearance)) {
                appearance = (String) entry.getKey();
            }
        }
        return "overlay: " + appearance + ", " + sprite.state + " frame " + sprite.animFrame
                + (sprite.appearance.growthStages.isEmpty() ? "" : ", stage " + sprite.frameIndex + (sprite.blinking ? " blinking" : ""))
                + ", " + sprite.getWidth() + "x" + sprite.getHeight() + " px"
                + (overlay.shownBubble != null ? ", bubble \"" + overlay.shownBubble.text + "\"" : "");
    }
}
