package fr.lantatra.android;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.random.Random;

/**
 * Ambient speech lines of the pet: greetings by time of day, play and feed prompts and tap
 * reactions.
 */
public final class CompanionBubbles {
    public final SharedPreferences prefs;
    public static final List feedLines = CollectionsKt.listOf(new String[]{"J’ai un petit creux… 🧁", "Un petit gâteau, peut-être ? 🍪", "Mon ventre gargouille 😅", "Je rêve d’un cookie…"});
    public static final Object greetings = MapsKt.mapOf(new Pair[]{new Pair("morning", CollectionsKt.listOf(new String[]{"Coucou ! Bien dormi ? ☀️", "Bonne journée à toi !", "Un petit café et c’est parti ?", "Je suis là si tu veux papoter."})), new Pair("afternoon", CollectionsKt.listOf(new String[]{"Comment se passe ta journée ?", "Petite pause ? Je suis là 🙂", "Tout roule de ton côté ?", "Je m’ennuyais un peu… on discute ?"})), new Pair("evening", CollectionsKt.listOf(new String[]{"Ta journée s’est bien passée ?", "Envie de me raconter ta journée ?", "Bonsoir 🌙 Je suis là si tu veux.", "Tu as bien travaillé aujourd’hui ?"})), new Pair("any", CollectionsKt.listOf(new String[]{"Coucou, c’est moi 👋", "Tu m’as manqué !"}))});
    public static final List playLines = CollectionsKt.listOf(new String[]{"On joue ? ⚽", "Tu me lances la balle ? 🎾", "Je m’ennuie un peu… on joue ?"});

    public static final List tickleLines = CollectionsKt.listOf(new String[]{"Hé, ça chatouille ! 😄", "Hihi !", "Encore !", "Coucou toi !", "Tu me fais rire 😄"});

    public CompanionBubbles(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Key of the current day: year and day of year. */
    public static String todayKey() {
        Calendar c = Calendar.getInstance();

        // Fields 1 and 6 are YEAR and DAY_OF_YEAR in local time. The day is not zero-padded.
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Stored value of {@code key}, lowered by {@code rateKey} points per hour since
     * "needsFullnessAt" and floored at 0; null if {@code key} was never stored.
     */
    public final Integer currentStat(int defaultRate, String key, String rateKey) {
        SharedPreferences p = prefs;

        // The 70 fallback below is never used because missing keys return null here.
        if (!p.contains(key)) return null;

        // Every stat decays from the same "needsFullnessAt" time. If that time is missing, elapsed
        // counts from the epoch and a positive rate floors the stat to 0.
        long elapsedMs = System.currentTimeMillis() - p.getLong("needsFullnessAt", 0L);
        // A clock set backwards gives no decay rather than a gain; 3,600,000 ms is one hour.
        double elapsed = (elapsedMs < 0 ? 0 : elapsedMs) / 3_600_000.0;

        // Stored 70 at rate 5 after 3.5 hours gives 52.5, which truncates to 52. A negative rate
        // raises the value with no upper bound.
        int r = (int) (p.getInt(key, 70) - elapsed * p.getInt(rateKey, defaultRate));
        return r < 0 ? 0 : r;
    }

    /** A line picked at random, as a bubble with no id and no action. */
    public static Bubble randomLine(List lines) {
        return new Bubble(6, (String) lines.get(Random.Default.nextInt(lines.size())), null, null);
    }

    /**
     * The ambient bubble to show now, or null when today's "bubbleMaxPerDay" are shown or the last
     * one is less than "bubbleMinGapMinutes" old. A returned bubble counts toward both.
     */
    public final Bubble nextAmbient() {
        long now = System.currentTimeMillis();
        String today = todayKey();
        int shownToday = today.equals(prefs.getString("bubbleDay", null)) ? prefs.getInt("bubbleCount", 0) : 0;
        if (shownToday >= prefs.getInt("bubbleMaxPerDay", 3)
                || now - prefs.getLong("bubbleLastAt", 0L) < prefs.getInt("bubbleMinGapMinutes", 120) * 60_000L) {
            return null;
        }
        Bubble bubble = pickAmbient();
        prefs.edit().putString("bubbleDay", today).putInt("bubbleCount", shownToday + 1).putLong("bubbleLastAt", now).apply();
        return bubble;
    }

    /** A low need first, then a line of "bubbleLines" not said yet, then a greeting. */
    public final Bubble pickAmbient() {
        Integer fullness = currentStat(6, "needsFullness", "needsHungerPerHour");
        if (fullness != null && fullness < 30) return randomLine(feedLines);
        Integer fun = currentStat(4, "needsFun", "needsBoredomPerHour");
        if (fun != null && fun < 30) return randomLine(playLines);
        Bubble custom = nextCustomLine();
        if (custom != null) return custom;

        // Night (23:00 to 04:59) has only the "any" greetings.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String part = hour < 5 || hour >= 23 ? null : hour < 12 ? "morning" : hour < 18 ? "afternoon" : "evening";
        Map byPart = (Map) greetings;
        ArrayList lines = new ArrayList((List) byPart.get("any"));
        if (part != null) lines.addAll((List) byPart.get(part));
        return randomLine(lines);
    }

    /** The first line of "bubbleLines" whose id is not in "bubbleUsed"; its id goes there. */
    public final Bubble nextCustomLine() {
        Set<String> used = prefs.getStringSet("bubbleUsed", Collections.<String>emptySet());
        try {
            JSONArray lines = new JSONArray(prefs.getString("bubbleLines", "[]"));
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                String id = line.optString("id");
                if (!used.contains(id)) {
                    Set<String> nowUsed = new LinkedHashSet<>(used);
                    nowUsed.add(id);
                    prefs.edit().putStringSet("bubbleUsed", nowUsed).apply();
                    return new Bubble(0, line.optString("text"), line.optString("id", null), line.optString("action", null));
                }
            }
        } catch (JSONException e) {
            // unreadable lines give no custom bubble
        }
        return null;
    }

    public static final class Companion {
    }
}
