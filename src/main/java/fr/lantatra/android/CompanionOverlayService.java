/*
 * Keeps a pet sprite with a speech bubble above it floating over other apps as a foreground
 * service. onStartCommand merges the intent's extras with the stored values, writes the merged
 * values back, and calls show, which builds the window on its first call and later only updates
 * the size, appearance and growth stage. One main-thread handler runs the ambient bubble every
 * minute and hides each shown bubble after eight seconds. Touches on the sprite either drag the
 * window or count as a tap, and a tap on the bubble records the request in the preferences and
 * brings the app to the front. onDestroy clears the handler, stops the sprite tick and removes the
 * window.
 */
package fr.lantatra.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.random.Random;

/**
 * The pet over other apps: a window holding the speech bubble above the sprite. Started with the
 * START action by the plugin and the boot receiver; settings come from the "mellon.overlay"
 * preferences.
 */
public final class CompanionOverlayService extends Service {
    /**
     * Set true on each START and false in onDestroy. It is static, so it describes the process
     * rather than one instance, and volatile, so a read on another thread sees the latest write.
     */
    public static volatile boolean running;
    /**
     * Bound to the main looper, so the ambient and hide runnables run on the UI thread that owns
     * the views. onDestroy clears everything queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SharedPreferences prefs;
    public CompanionBubbles bubbles;
    public WindowManager windowManager;
    public WindowManager.LayoutParams params;
    public LinearLayout root;
    public CompanionSpriteView sprite;
    public CompanionAppearance defaultAppearance;
    public CompanionBubbleView bubbleView;
    /**
     * The bubble now visible, or null once it is hidden. openChat reads this field to know which
     * line was tapped, so it must be cleared whenever the view is hidden.
     */
    public Bubble shownBubble;
    /**
     * A single fixed Runnable instance, so removeCallbacks can cancel the timed hide that an
     * earlier showBubble posted.
     */
    public final Runnable hideBubble = this::hideBubble;
    /**
     * Asks the bubble source for the next ambient line. A null answer only skips the bubble for
     * this round, because the runnable reposts itself whatever the answer and keeps running until
     * onDestroy clears the handler.
     */
    public final Runnable ambient = new Runnable() {
        @Override
        public void run() {
            Bubble bubble = bubbles.nextAmbient();
            if (bubble != null) {
                showBubble(bubble);
            }
            // The first run comes 5 s after the window is added and each later run 60 s after the
            // one before, e.g. at 5 s, 65 s and 125 s.
            handler.postDelayed(this, 60_000L);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started and never bound, so it returns null for any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened before any start command arrives, because onStartCommand reads its stored values
        // from here.
        prefs = getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE);
        bubbles = new CompanionBubbles(prefs);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart has no intent and shows the overlay as it was last started.
        if (intent == null || "fr.lantatra.android.overlay.START".equals(intent.getAction())) {
            // The boot receiver sends no extras: the last ones stored are used.
            String appearance = extra(intent, "appearance", prefs.getString("appearance", "lumo"));
            // With no extra, the stored size is used, and "medium" if no size was ever stored.
            String size = extra(intent, "size", prefs.getString("size", "medium"));
            // An int extra can't be told apart from a missing one by its value, so hasExtra
            // decides. With no intent or no extra, the stored stage is used, and 0 if none was
            // stored.
            int growthStage = intent != null && intent.hasExtra("growthStage")
                    ? intent.getIntExtra("growthStage", 0) : prefs.getInt("growthStage", 0);
            // Stores the merged values so that the next sticky or boot restart, which carries no
            // extras, shows the same pet.
            prefs.edit().putBoolean("enabled", true).putString("appearance", appearance)
                    .putString("size", size).putInt("growthStage", growthStage).apply();
            running = true;
            // Called on every START, including when the window already exists.
            startForeground(1, notification());
            show(appearance, growthStage, size);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // null-intent case handled above.
        return START_STICKY;
    }

    /**
     * The intent's string extra wins over the stored value, e.g. "byte" in the intent beats a
     * stored "lumo". A null intent or a missing extra gives the stored value.
     */
    private static String extra(Intent intent, String name, String stored) {
        String value = intent == null ? null : intent.getStringExtra(name);
        return value != null ? value : stored;
    }

    private Notification notification() {
        Notification.Builder builder;
        // From API 26 every notification needs a channel. IMPORTANCE_MIN keeps this one as quiet
        // as the platform allows.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("overlay", "Compagnon", NotificationManager.IMPORTANCE_MIN);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, "overlay");
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.star_on).setContentTitle("Compagnon").setOngoing(true).build();
    }

    /** Shows the overlay, or updates the one shown. */
    public final void show(String appearanceId, int growthStage, String size) {
        // Converts dp to pixels, e.g. 96 dp at density 2.0 gives 192 px.
        float density = getResources().getDisplayMetrics().density;
        // The views and the window are built only on the first call. Later calls skip to the
        // updates below, so a second START adds neither a second window nor a second ambient loop.
        if (root == null) {
            windowManager = getSystemService(WindowManager.class);
            sprite = new CompanionSpriteView(this);
            // Keeps the sprite's own starting appearance as the fallback for ids that resolve to
            // nothing.
            defaultAppearance = sprite.appearance;
            bubbleView = new CompanionBubbleView(this);
            bubbleView.setMinWidth(Math.round(120 * density));
            bubbleView.setMaxWidth(Math.round(240 * density));
            bubbleView.setTailDown(true);
            // GONE takes no space, so while no bubble is shown the window wraps only the sprite.
            bubbleView.setVisibility(View.GONE);
            // A click does something only while a bubble is shown, because openChat returns early
            // otherwise.
            bubbleView.setOnClickListener(v -> openChat());
            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            // The bubble is added first, so in the vertical layout it sits above the sprite,
            // centred horizontally.
            root.addView(bubbleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            root.addView(sprite);
            // Only the sprite gets the drag-or-tap handling. The bubble keeps its own click
            // listener.
            sprite.setOnTouchListener(new DragOrTap());
            // TYPE_APPLICATION_OVERLAY is required from API 26. Older releases use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // NOT_FOCUSABLE leaves key input with the app underneath. TRANSLUCENT lets that app
            // show through around the pet.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // TOP|START makes x and y offsets from the top-left corner, which DragOrTap changes.
            // The window starts at x 0, 120 dp down.
            params.gravity = Gravity.TOP | Gravity.START;
            params.y = Math.round(120 * density);
            windowManager.addView(root, params);
            // The ambient loop starts only here, so it starts once, together with the window.
            handler.postDelayed(ambient, 5_000L);
        }
        // Side length in dp: small is 64, large is 128, and anything else, null included, is 96.
        int side = "small".equals(size) ? 64 : "large".equals(size) ? 128 : 96;
        sprite.setLayoutParams(new LinearLayout.LayoutParams(Math.round(side * density), Math.round(side * density)));
        // An unknown or invalid id falls back to the default, so the sprite always has an
        // appearance.
        CompanionAppearance appearance = appearance(appearanceId);
        sprite.appearance = appearance != null ? appearance : defaultAppearance;
        sprite.frameIndex = growthStage;
        sprite.invalidate();
        sprite.animating = true;
        sprite.handler.removeCallbacks(sprite.tickRunnable);
        // The tick is removed before it is posted, so only one tick stays pending even when show
        // runs again on a sprite that is already animating.
        sprite.handler.post(sprite.tickRunnable);
    }

    /**
     * A built-in appearance, or the private one whose sheets are in its folder; null for an
     * invalid id or a folder with no sheet.
     */
    public final CompanionAppearance appearance(String id) {
        // Built-in ids are looked up first, so a private folder with the same id is never read.
        Object builtIn = ((Map) CompanionAppearance.appearances).get(id);
        if (builtIn != null) {
            return (CompanionAppearance) builtIn;
        }
        // A null directory means the id gives no folder. The method then returns null, and show
        // uses the default.
        File directory = CompanionAppearance.Companion.privateAppearanceDir(this, id);
        if (directory == null) {
            return null;
        }
        // Keeps the order of CompanionAppearance.categories. Only categories whose
        // "<category>.png" is a regular file are listed, each as "file:" followed by its path.
        LinkedHashMap<String, String> sheets = new LinkedHashMap<>();
        for (Object category : CompanionAppearance.categories) {
            File sheet = new File(directory, category + ".png");
            if (sheet.isFile()) {
                sheets.put((String) category, "file:" + sheet.getPath());
            }
        }
        // A folder with no sheet gives null rather than an appearance without sheets.
        return sheets.isEmpty() ? null : new CompanionAppearance(sheets, null, null, 14);
    }

    /** Moves the window with the finger; a touch that hardly moved is a tap. */
    private final class DragOrTap implements View.OnTouchListener {
        /**
         * The finger's raw screen position at ACTION_DOWN and the window position at that moment.
         * Each move is measured from these values and not from the previous event, so rounding
         * doesn't add up over a long drag.
         */
        private float downX;
        private float downY;
        private int startX;
        private int startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // These are computed for every event, but they only mean something after a DOWN has
            // set downX and downY.
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    // Returning true on DOWN is what lets the MOVE and UP events that follow reach
                    // this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Example: a window at (0, 240) and a finger moved by (40, 60) puts the window
                    // at (40, 300).
                    params.x = startX + Math.round(dx);
                    params.y = startY + Math.round(dy);
                    windowManager.updateViewLayout(root, params);
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release within the slop on both axes counts as a tap, e.g. with a 16 px
                    // slop a 10 px wobble is a tap and a 40 px drag is not. Only the end point is
                    // compared, so a drag that comes back to where it started also counts as a
                    // tap.
                    int slop = ViewConfiguration.get(CompanionOverlayService.this).getScaledTouchSlop();
                    if (Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        onPetTapped();
                    }
                    return true;
                default:
                    // Other actions, such as CANCEL, are not consumed.
                    return false;
            }
        }
    }

    /** The pet wakes, plays an expression and says a tickle line, which counts toward no limit. */
    public final void onPetTapped() {
        // Resets the idle clock that the sprite's tick compares against before it falls asleep
        // after four minutes.
        sprite.lastInteraction = SystemClock.uptimeMillis();
        // Picks one expression at random, each index equally likely.
        sprite.setState(CompanionSpriteView.expressions.get(Random.Default.nextInt(CompanionSpriteView.expressions.size())));
        // The tickle line goes through showBubble like any other line, so it also hides itself
        // after 8 s and a tap on it opens the chat.
        showBubble(CompanionBubbles.randomLine(CompanionBubbles.tickleLines));
    }

    public final void showBubble(Bubble bubble) {
        // Replaces any bubble shown before. The newest bubble wins.
        shownBubble = bubble;
        bubbleView.setText(bubble.text);
        bubbleView.setVisibility(View.VISIBLE);
        // The tail points at the pet's centre once the bubble is laid out.
        bubbleView.post(() -> bubbleView.setTailX(sprite.getLeft() + sprite.getWidth() / 2f - bubbleView.getLeft()));
        // Cancels the earlier timed hide so that each bubble gets its full 8 s, e.g. a tap 5 s
        // into an ambient bubble keeps the tickle line up until 8 s after the tap.
        handler.removeCallbacks(hideBubble);
        handler.postDelayed(hideBubble, 8_000L);
    }

    public final void hideBubble() {
        // Clearing this field is what makes a click on the hidden bubble do nothing.
        shownBubble = null;
        bubbleView.setVisibility(View.GONE);
        handler.removeCallbacks(hideBubble);
    }

    /** A tap on the bubble: the request that the plugin's status reports, and the app to the front. */
    public final void openChat() {
        // Copied to a local first, because hideBubble below clears the field.
        Bubble bubble = shownBubble;
        if (bubble == null) {
            return;
        }
        // Written before hideBubble runs. openChatAt marks the request, and the text, id and
        // action record which line was tapped.
        prefs.edit().putLong("openChatAt", System.currentTimeMillis()).putString("openChatBubbleText", bubble.text)
                .putString("openChatBubbleId", bubble.id).putString("openChatBubbleAction", bubble.action).apply();
        hideBubble();
        // getLaunchIntentForPackage returns null when the package has no launcher activity. In
        // that case the request is only stored.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // NEW_TASK is needed to start an activity from a service. REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking a new one.
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    public void onDestroy() {
        // Drops the ambient loop and any pending hide before the views go away.
        handler.removeCallbacksAndMessages(null);
        // root is still null if no START ever reached show, and then there is no window to remove.
        if (root != null) {
            sprite.animating = false;
            sprite.handler.removeCallbacks(sprite.tickRunnable);
            windowManager.removeView(root);
            // Cleared so that a later show on this instance would build the window again.
            root = null;
        }
        running = false;
        super.onDestroy();
    }
}
