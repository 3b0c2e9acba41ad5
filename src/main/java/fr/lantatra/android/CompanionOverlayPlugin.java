/*
 * Exposes Tauri commands that let the web side control the companion overlay on Android. Each
 * command reads its arguments, writes settings into the "mellon.overlay" shared preferences or
 * into the app's private "companions" directory, and then resolves or rejects the call. start
 * checks the overlay permission, stores bubble limits and launches CompanionOverlayService with
 * appearance, growth stage and size extras, while stop halts the service and marks the overlay
 * disabled. status reports permission and running state and consumes a pending open-chat request
 * left in the same preferences, so that request is reported to one status call at most.
 */
package fr.lantatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.FileTreeWalk;
import kotlin.ranges.RangesKt;

@TauriPlugin
public final class CompanionOverlayPlugin extends Plugin {
    public final Activity activity;

    public CompanionOverlayPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Command
    public void clearPrivateAppearances(Invoke invoke) {
        File directory = new File(this.activity.getFilesDir(), "companions");
        // Bottom-up order visits files before the directories that contain them, so each directory
        // is already empty when its own delete is attempted.
        FileTreeWalk walker = FilesKt.walkBottomUp(directory);
        boolean allDeleted = true;

        // delete every entry of the walk, remembering whether all of them went away
        for (Iterator<File> files = walker.iterator(); files.hasNext(); ) {
            File file = files.next();
            // delete() is evaluated before the accumulated flag, so every entry is still attempted
            // after an earlier failure; an entry that is already gone counts as removed.
            allDeleted = (file.delete() || !file.exists()) && allDeleted;
        }

        // The call resolves even when some entries could not be deleted.
        invoke.resolve();
    }

    @Command
    public void requestPermission(Invoke invoke) {
        Activity activity = this.activity;
        // When the permission is missing, this opens the system overlay-permission screen for this
        // package and resolves at once, without waiting for the user's choice.
        if (!Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        invoke.resolve();
    }

    @Command
    public void setBubbles(Invoke invoke) {
        BubbleLinesArgs args = invoke.parseArgs(BubbleLinesArgs.class);
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE);
        String lines = args.getLines();
        Set<String> ids;
        try {
            // lines must be a JSON array of objects; a missing "id" yields the empty string, and
            // duplicate ids collapse in the set.
            JSONArray array = new JSONArray(lines);
            int length = array.length();
            ArrayList<String> parsedIds = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // An element that is not an object makes getJSONObject throw, which lands in the
                // catch below, so nothing is stored.
                parsedIds.add(array.getJSONObject(i).optString("id"));
            }
            ids = new LinkedHashSet<>(parsedIds);
        } catch (Throwable e) {
            // unreadable lines leave the stored bubbles untouched
            ids = null;
        }

        if (ids != null) {
            Set<String> stored = sharedPreferences.getStringSet("bubbleUsed", Collections.<String>emptySet());
            Set<String> used = stored != null ? stored : Collections.<String>emptySet();
            // keep only the used ids that still belong to a line
            ArrayList<String> stillUsed = new ArrayList<>();
            // Drops used ids whose line is gone: with stored used ids {a, b} and new line ids {b,
            // c}, only b is kept.
            for (String id : used) {
                if (ids.contains(id)) {
                    stillUsed.add(id);
                }
            }
            // The raw lines string and the pruned used set are written in one edit, so they are
            // applied together.
            sharedPreferences.edit()
                    .putString("bubbleLines", lines)
                    .putStringSet("bubbleUsed", new LinkedHashSet<>(stillUsed))
                    .apply();
        }

        invoke.resolve();
    }

    @Command
    public void setNeeds(Invoke invoke) {
        NeedsArgs args = invoke.parseArgs(NeedsArgs.class);
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE);
        int fullness = args.getFullness();
        long capturedAt = args.getAt();
        int hourlyHunger = args.getPerHour();
        int fun = args.getFunLevel();
        int boredomPerHour = args.getBoredomPerHour();
        // Levels are clamped to 0..100 and hourly rates to 0..50, so a fullness of 130 is stored
        // as 100 and a rate of -5 as 0, while the timestamp is stored unchanged.
        sharedPreferences.edit()
                .putInt("needsFullness", RangesKt.coerceIn(fullness, 0, 100))
                .putLong("needsFullnessAt", capturedAt)
                .putInt("needsHungerPerHour", RangesKt.coerceIn(hourlyHunger, 0, 50))
                .putInt("needsFun", RangesKt.coerceIn(fun, 0, 100))
                .putInt("needsBoredomPerHour", RangesKt.coerceIn(boredomPerHour, 0, 50))
                .apply();
        invoke.resolve();
    }

    @Command
    public void setPrivateAppearance(Invoke invoke) {
        PrivateAppearanceArgs args = invoke.parseArgs(PrivateAppearanceArgs.class);
        // A null directory means the id was refused, and the call is rejected before anything is
        // written to disk.
        File directory = CompanionAppearance.Companion.privateAppearanceDir(this.activity, args.getId());
        if (directory == null) {
            invoke.reject("Identifiant de compagnon invalide.");
            return;
        }

        Throwable failure = null;
        try {
            // The result of mkdirs is not checked; if the directory still does not exist, opening
            // a sheet file throws and the call is rejected below.
            directory.mkdirs();
            JSONObject sheets = new JSONObject(args.getSheets());
            // each sheet arrives base64-encoded and is stored as a PNG next to the others
            for (String name : new String[]{"basics", "sleep", "emotions", "eat"}) {
                String encoded = sheets.optString(name);
                // Missing or empty sheets are skipped, leaving any PNG of that name already in the
                // directory untouched.
                if (encoded.length() <= 0) {
                    continue;
                }
                File target = new File(directory, name + ".png");
                // Bad base64 throws and stops the loop, but sheets
                // already written stay on disk.
                byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
                FileOutputStream stream = new FileOutputStream(target);
                try {
                    stream.write(bytes);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(stream, e);
                    }
                }
                stream.close();
            }
        } catch (Throwable e) {
            failure = e;
        }

        if (failure == null) {
            invoke.resolve();
        } else {
            // Invalid sheet JSON, bad base64 and file-write errors all end here with the exception
            // message attached.
            invoke.reject("Planches illisibles : " + failure.getMessage());
        }
    }

    @Command
    public void start(Invoke invoke) {
        OverlayArgs args = invoke.parseArgs(OverlayArgs.class);
        Context context = this.activity;
        // Without the permission the call is rejected with a fixed code, and no preferences are
        // changed and no service is started.
        if (!Settings.canDrawOverlays(context)) {
            invoke.reject("OVERLAY_PERMISSION_MISSING");
            return;
        }

        // The bubble limits are written before the service starts: at most 12 bubbles per day, and
        // a gap of at least 15 minutes, so 5 is stored as 15 while 30 stays 30.
        SharedPreferences.Editor editor = context.getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE).edit()
                .putInt("bubbleMaxPerDay", RangesKt.coerceIn(args.getBubbleMaxPerDay(), 0, 12));
        int bubbleMinGapMinutes = args.getBubbleMinGapMinutes();
        editor.putInt("bubbleMinGapMinutes", bubbleMinGapMinutes < 15 ? 15 : bubbleMinGapMinutes).apply();
        Intent intent = new Intent(context, CompanionOverlayService.class).setAction("fr.lantatra.android.overlay.START");
        String appearance = args.getAppearance();
        // A null appearance or size falls back to "lumo" or "medium"; growthStage is passed
        // through as given.
        Intent withAppearance = intent.putExtra("appearance", appearance == null ? "lumo" : appearance)
                .putExtra("growthStage", args.getGrowthStage());
        String size = args.getSize();
        Intent startIntent = withAppearance.putExtra("size", size == null ? "medium" : size);
        try {
            // From Android O a background start must go through startForegroundService; older
            // versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, startIntent);
            } else {
                context.startService(startIntent);
            }
            invoke.resolve();
        } catch (Exception e) {
            // Failures raised while starting the service reject the call instead of crashing the
            // command.
            invoke.reject("Impossible d\u2019afficher le compagnon : " + e.getMessage());
        }
    }

    @Command
    public void status(Invoke invoke) {
        JSObject result = new JSObject();
        result.put("canDrawOverlays", Settings.canDrawOverlays(this.activity));
        boolean running = CompanionOverlayService.running;
        result.put("running", CompanionOverlayService.running);
        SharedPreferences prefs = this.activity.getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE);
        long openChatAt = prefs.getLong("openChatAt", 0L);
        boolean openChatRequested;
        // a chat request only counts if it is recent enough
        if (openChatAt > 0L && System.currentTimeMillis() - openChatAt < 15_000L) {
            openChatRequested = true;
        } else {
            openChatRequested = false;
        }

        result.put("openChatRequested", openChatRequested);
        // A bubble is attached only when its text was saved; its id and action may still be null.
        if (openChatRequested) {
            String bubbleText = prefs.getString("openChatBubbleText", null);
            if (bubbleText != null) {
                JSObject bubble = new JSObject();
                bubble.put("text", bubbleText);
                bubble.put("id", prefs.getString("openChatBubbleId", null));
                bubble.put("action", prefs.getString("openChatBubbleAction", null));
                result.put("bubble", bubble);
            }
        }

        // Any stored request is removed, stale or not, so each request is reported at most once.
        if (openChatAt > 0L) {
            prefs.edit()
                    .remove("openChatAt")
                    .remove("openChatBubbleText")
                    .remove("openChatBubbleId")
                    .remove("openChatBubbleAction")
                    .apply();
        }

        invoke.resolve(result);
    }

    @Command
    public void stop(Invoke invoke) {
        Context context = this.activity;
        // Stops the service and stores enabled as false; the stop intent carries no action.
        context.stopService(new Intent(context, CompanionOverlayService.class));
        context.getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
        invoke.resolve();
    }
}
