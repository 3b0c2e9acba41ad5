package fr.lantatra.android;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.List;

import v1.b_2;
import w1.h_2;
import w1.s_2;

/**
 * Ambient speech lines of the pet: greetings by time of day, play and feed prompts and tap
 * reactions.
 */
public final class CompanionBubbles {
    public final SharedPreferences prefs;
    public static final List feedLines = h_2.C(new String[]{"J’ai un petit creux… 🧁", "Un petit gâteau, peut-être ? 🍪", "Mon ventre gargouille 😅", "Je rêve d’un cookie…"});
    public static final Object greetings = s_2.u(new b_2[]{new b_2("morning", h_2.C(new String[]{"Coucou ! Bien dormi ? ☀️", "Bonne journée à toi !", "Un petit café et c’est parti ?", "Je suis là si tu veux papoter."})), new b_2("afternoon", h_2.C(new String[]{"Comment se passe ta journée ?", "Petite pause ? Je suis là 🙂", "Tout roule de ton côté ?", "Je m’ennuyais un peu… on discute ?"})), new b_2("evening", h_2.C(new String[]{"Ta journée s’est bien passée ?", "Envie de me raconter ta journée ?", "Bonsoir 🌙 Je suis là si tu veux.", "Tu as bien travaillé aujourd’hui ?"})), new b_2("any", h_2.C(new String[]{"Coucou, c’est moi 👋", "Tu m’as manqué !"}))});
    public static final List playLines = h_2.C(new String[]{"On joue ? ⚽", "Tu me lances la balle ? 🎾", "Je m’ennuie un peu… on joue ?"});

    public static final List tickleLines = h_2.C(new String[]{"Hé, ça chatouille ! 😄", "Hihi !", "Encore !", "Coucou toi !", "Tu me fais rire 😄"});

    public CompanionBubbles(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Key of the current day: year and day of year. */
    public static String todayKey() {
        Calendar c = Calendar.getInstance();

        // Fields 1 and 6 are YEAR and DAY_OF_YEAR in local time. The day is not zero-padded.
        return c.get(1) + "-" + c.get(6);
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

    public static final class Companion {
    }
}
