/*
 * Builds, once, a static table of six pet appearances keyed by pet id. It also holds an id pattern
 * and the list of sprite categories. Five pets get three sheet paths built from a path prefix and
 * the trick "jump". "feuille" instead gets two lists of five stage images and no trick.
 * Companion.privateAppearanceDir checks an id against idPattern before building a folder path from
 * it.
 */
package fr.lantatra.android;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import G0.g_2;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/** Per-pet sprite locations and animation stages. */
public final class CompanionAppearance {
    /**
     * Map from pet id to CompanionAppearance, typed as Object, so readers cast it to Map.
     */
    public static final Object appearances;
    public static final g_2 idPattern;
    /**
     * buildSheets fills only the first three of these categories, so looking up "eat" in sheets
     * gives null.
     */
    public static final List categories;
    public final List blinkStages;
    /**
     * The constructor always sets this to the empty map.
     */
    public final Map frameOverrides;
    public final List growthStages;
    public final Map sheets;
    public final String trick;

    static {
        Companion companion = new Companion();
        Pair lumo = new Pair("lumo",
                new CompanionAppearance(Companion.buildSheets(companion, "lumo"), null, null, 14));
        Pair byteEntry = new Pair("byte",
                new CompanionAppearance(Companion.buildSheets(companion, "companions/byte/byte"), null, null, 14));
        Pair aegis = new Pair("aegis",
                new CompanionAppearance(Companion.buildSheets(companion, "companions/aegis/aegis"), null, null, 14));
        Pair football = new Pair("football",
                new CompanionAppearance(Companion.buildSheets(companion, "companions/football/football"), null, null,
                        14));
        Pair izak = new Pair("izak",
                new CompanionAppearance(Companion.buildSheets(companion, "companions/izak/izak"), null, null, 14));

        // Stages 1 to 5 of the growing pet, plain and blinking.
        IntProgression growthRange = new IntRange(1, 5);
        // collectionSizeOrDefault gives the range's size, 5, as the initial capacity.
        ArrayList growth = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(growthRange, 10));
        IntIterator growthIterator = growthRange.iterator();
        while (growthIterator.hasNext()) {
            // Adds the paths "companions/feuille/stage-1.png" through
            // "companions/feuille/stage-5.png" in order.
            growth.add("companions/feuille/stage-" + growthIterator.nextInt() + ".png");
        }
        IntProgression blinkRange = new IntRange(1, 5);
        ArrayList blink = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(blinkRange, 10));
        IntIterator blinkIterator = blinkRange.iterator();
        while (blinkIterator.hasNext()) {
            blink.add("companions/feuille/blink/stage-" + blinkIterator.nextInt() + "-blink.png");
        }

        appearances = MapsKt.mapOf(new Pair[]{lumo, byteEntry, aegis, football, izak,
                new Pair("feuille", new CompanionAppearance(null, growth, blink, 19))});
        // Its field e is used as a Pattern in privateAppearanceDir.
        idPattern = new g_2(1);
        categories = CollectionsKt.listOf(new String[]{"basics", "sleep", "emotions", "eat"});
    }

    /**
     * Bits of {@code defaults} replace arguments: 1 gives empty sheets, 4 empty growth stages,
     * 8 empty blink stages, 16 no trick (otherwise "jump"). Frame overrides are always empty.
     */
    public CompanionAppearance(Map sheetMap, ArrayList growthList, ArrayList blinkList, int defaults) {
        // The same empty map fills sheets when bit 1 is set and always fills frameOverrides.
        Map emptyMap = MapsKt.emptyMap();
        List emptyList = CollectionsKt.emptyList();
        Map sheets = (defaults & 1) != 0 ? emptyMap : sheetMap;
        List growthStages = (defaults & 4) != 0 ? emptyList : growthList;
        List blinkStages = (defaults & 8) != 0 ? emptyList : blinkList;
        String trick = (defaults & 16) != 0 ? null : "jump";
        this.sheets = sheets;
        this.frameOverrides = emptyMap;
        this.growthStages = growthStages;
        this.blinkStages = blinkStages;
        this.trick = trick;
    }

    public static final class Companion {
        /** Sheet path per category for the given sprite path prefix. */
        public static final Map buildSheets(Companion companion, String prefix) {
            // For example, the prefix "lumo" gives "lumo-basics.png", "lumo-sleep.png" and
            // "lumo-emotions.png".
            return MapsKt.mapOf(new Pair[]{new Pair("basics", prefix.concat("-basics.png")),
                    new Pair("sleep", prefix.concat("-sleep.png")),
                    new Pair("emotions", prefix.concat("-emotions.png"))});
        }

        /** Folder of companion {@code id} in the app's files, or null if the id is not valid. */
        public static File privateAppearanceDir(Context context, String id) {
            g_2 pattern = CompanionAppearance.idPattern;
            // matches() needs the whole id to fit the pattern; only then is "companions/" plus the
            // id joined under getFilesDir().
            if (((Pattern) pattern.e).matcher(id).matches()) {
                return new File(context.getFilesDir(), "companions/".concat(id));
            }
            return null;
        }
    }

    @Override 
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CompanionAppearance)) return false;
        CompanionAppearance o = (CompanionAppearance) other;
        if (!Intrinsics.areEqual(this.sheets, o.sheets)) return false;
        if (!Intrinsics.areEqual(this.frameOverrides, o.frameOverrides)) return false;
        if (!Intrinsics.areEqual(this.growthStages, o.growthStages)) return false;
        if (!Intrinsics.areEqual(this.blinkStages, o.blinkStages)) return false;
        if (!Intrinsics.areEqual(this.trick, o.trick)) return false;
        return true;
    }

    @Override 
    public final int hashCode() {
        // All four collections are hashed directly, so a null passed without its default bit would
        // throw here; each static entry sets the bit for every null argument it passes.
        int result = this.sheets.hashCode() * 31;
        result = (result + this.frameOverrides.hashCode()) * 31;
        result = (result + this.growthStages.hashCode()) * 31;
        result = (result + this.blinkStages.hashCode()) * 31;
        String str = this.trick;
        return result + (str != null ? str.hashCode() : 0);
    }

    @Override 
    public final String toString() {
        return "CompanionAppearance(sheets=" + this.sheets + ", frameOverrides=" + this.frameOverrides + ", growthStages=" + this.growthStages + ", blinkStages=" + this.blinkStages + ", trick=" + this.trick + ")";
    }
}
