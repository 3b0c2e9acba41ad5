/*
 * Runs the overlay plugin's commands under Robolectric with a real MainActivity. Each command is
 * called by name through reflection with an Invoke, and the test reads back whether it resolved,
 * the data it returned or its rejection message. The overlay permission is switched per test
 * through ShadowSettings. The effects are checked in the "mellon.overlay" preferences, in the
 * activities and services started on the application's shadow, and in the files written under the
 * app's files folder.
 */
package fr.lantatra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The plugin's commands, as Tauri calls them with the real activity. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("mellon.overlay", 0);
    /**
     * setup() runs the activity through creation to resume. JUnit builds a new test instance for
     * each test, so every test gets its own activity and plugin.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final CompanionOverlayPlugin plugin = new CompanionOverlayPlugin(activity);

    /**
     * Looks up a public method with this name that takes one Invoke, so a command that is not
     * public, or has another signature, fails the lookup. Returns the Invoke so the caller can
     * read its outcome fields.
     */
    private Invoke call(String command, String json) throws Exception {
        Invoke invoke = new Invoke(json);
        CompanionOverlayPlugin.class.getMethod(command, Invoke.class).invoke(plugin, invoke);
        return invoke;
    }

    @Test
    public void requestPermissionOpensTheSettingsScreenOnlyWhenNeeded() throws Exception {
        // Without the overlay permission the command still resolves and opens the system screen
        // for this package's overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(call("requestPermission", "{}").resolved);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertEquals("package:fr.lantatra.android", settings.getDataString());

        // Once the permission is granted, the command resolves without starting any activity.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(call("requestPermission", "{}").resolved);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startNeedsThePermissionThenStoresClampedLimitsAndStartsTheService() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // A rejected start writes no preferences and starts no service, so the permission check
        // comes before any side effect.
        assertEquals("OVERLAY_PERMISSION_MISSING", call("start", "{}").rejected);
        assertTrue(prefs.getAll().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The stored limits differ from the arguments: 50 per day is stored as 12, and a 5-minute
        // gap as 15.
        assertTrue(call("start", "{\"bubbleMaxPerDay\":50,\"bubbleMinGapMinutes\":5,\"growthStage\":2}").resolved);
        assertEquals(12, prefs.getInt("bubbleMaxPerDay", 0));
        assertEquals(15, prefs.getInt("bubbleMinGapMinutes", 0));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("fr.lantatra.android.overlay.START", intent.getAction());
        assertEquals(CompanionOverlayService.class.getName(), intent.getComponent().getClassName());
        // The call passes no appearance or size, so "lumo" and "medium" are what the service
        // receives when they are absent.
        assertEquals("lumo", intent.getStringExtra("appearance"));
        assertEquals(2, intent.getIntExtra("growthStage", 0));
        assertEquals("medium", intent.getStringExtra("size"));
    }

    @Test
    public void statusReportsAFreshRequestOnceAndDropsAStaleOne() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        JSONObject status = call("status", "{}").data;
        assertTrue(status.getBoolean("canDrawOverlays"));
        // Compared against the service's static flag rather than a fixed value, so the test holds
        // whether or not a service is running.
        assertEquals(CompanionOverlayService.running, status.getBoolean("running"));
        assertFalse(status.getBoolean("openChatRequested"));

        // A chat request stamped 20 seconds ago counts as stale. Status reports no request and no
        // bubble, and deletes both keys so that the stale request is not reported later.
        prefs.edit().putLong("openChatAt", System.currentTimeMillis() - 20_000L).putString("openChatBubbleText", "Salut").apply();
        status = call("status", "{}").data;
        assertFalse(status.getBoolean("openChatRequested"));
        assertFalse(status.has("bubble"));
        assertFalse(prefs.contains("openChatAt"));
        assertFalse(prefs.contains("openChatBubbleText"));
    }

    @Test
    public void setBubblesKeepsOnlyTheUsedIdsStillListedAndIgnoresUnreadableLines() throws Exception {
        prefs.edit().putStringSet("bubbleUsed", Set.of("a", "b")).apply();
        String lines = "[{\"text\":\"B\",\"id\":\"b\"},{\"text\":\"C\",\"id\":\"c\"}]";
        // The lines are stored as given. The used ids keep only those still listed: {a, b} against
        // ids b and c leaves {b}.
        assertTrue(call("setBubbles", new JSONObject().put("lines", lines).toString()).resolved);
        assertEquals(lines, prefs.getString("bubbleLines", null));
        assertEquals(Set.of("b"), prefs.getStringSet("bubbleUsed", null));

        // "[1]" is an array whose entry is not an object. The call still resolves but leaves the
        // stored lines and used ids as they were.
        assertTrue(call("setBubbles", "{\"lines\":\"[1]\"}").resolved);
        assertEquals(lines, prefs.getString("bubbleLines", null));
        assertEquals(Set.of("b"), prefs.getStringSet("bubbleUsed", null));
    }

    @Test
    public void setNeedsStoresClampedValuesThatDecayByTheHour() throws Exception {
        // 119 minutes, one minute short of two hours.
        long twoHoursAgo = System.currentTimeMillis() - 119 * 60_000L;
        // Out-of-range values are stored clamped: 150 becomes 100, a rate of 80 becomes 50, and -5
        // and -1 become 0. The timestamp is stored unchanged.
        call("setNeeds", "{\"fullness\":150,\"perHour\":80,\"funLevel\":-5,\"boredomPerHour\":-1,\"at\":" + twoHoursAgo + "}");
        assertEquals(100, prefs.getInt("needsFullness", 0));
        assertEquals(50, prefs.getInt("needsHungerPerHour", 0));
        assertEquals(0, prefs.getInt("needsFun", -1));
        assertEquals(0, prefs.getInt("needsBoredomPerHour", -1));
        assertEquals(twoHoursAgo, prefs.getLong("needsFullnessAt", 0));

        CompanionBubbles bubbles = new CompanionBubbles(prefs);
        // Read back after the 119 minutes have elapsed, full fullness at the clamped rate has
        // fallen to 0.
        assertEquals(Integer.valueOf(0), bubbles.currentStat(6, "needsFullness", "needsHungerPerHour"));
        call("setNeeds", "{\"fullness\":70,\"at\":" + twoHoursAgo + "}");
        // A second call with fullness 70 and the same timestamp reads as 58.
        assertEquals(Integer.valueOf(58), bubbles.currentStat(6, "needsFullness", "needsHungerPerHour"));
        prefs.edit().clear().apply();
        // With no stored fullness, currentStat gives null rather than a number.
        assertNull(bubbles.currentStat(6, "needsFullness", "needsHungerPerHour"));
    }

    @Test
    public void privateAppearancesAreWrittenAsPngsAndClearedAway() throws Exception {
        // Four bytes are enough, since the test only checks that the decoded bytes are written
        // back unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        String sheets = new JSONObject().put("basics", Base64.encodeToString(png, 0)).put("eat", Base64.encodeToString(png, 0)).toString();
        assertTrue(call("setPrivateAppearance", new JSONObject().put("id", "mine").put("sheets", sheets).toString()).resolved);
        File folder = new File(app.getFilesDir(), "companions/mine");
        assertArrayEquals(png, Files.readAllBytes(new File(folder, "basics.png").toPath()));
        assertArrayEquals(png, Files.readAllBytes(new File(folder, "eat.png").toPath()));
        // Only the sheets named in the arguments are written, so no file appears for a sheet that
        // was not sent.
        assertFalse(new File(folder, "sleep.png").exists());

        // An id that climbs out of the companions folder is rejected before anything is written.
        assertEquals("Identifiant de compagnon invalide.", call("setPrivateAppearance", "{\"id\":\"../mine\"}").rejected);
        String bad = new JSONObject().put("id", "other").put("sheets", "{\"basics\":\"A\"}").toString();
        // A one-character sheet cannot be decoded, and the rejection message carries the prefix
        // followed by the cause.
        assertTrue(call("setPrivateAppearance", bad).rejected.startsWith("Planches illisibles : "));

        assertTrue(call("clearPrivateAppearances", "{}").resolved);
        // Clearing removes the whole companions folder, not just its contents.
        assertFalse(new File(app.getFilesDir(), "companions").exists());
    }
}
