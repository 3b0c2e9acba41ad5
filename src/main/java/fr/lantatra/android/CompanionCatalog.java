/*
 * Loads the companion's sprite-sheet and animation definitions from the bundled asset
 * companion/animations.json and keeps them as two name-keyed maps. Companion.loadCatalog reads the
 * whole asset as UTF-8 text, fills the sheets map from the "sheets" object and the animations map
 * from the "animations" object, and wraps both in a new catalog. SheetInfo and Animation are
 * immutable value holders with field-by-field equality. Any I/O or JSON error inside loadCatalog
 * is rethrown unchanged to the caller through sneakyThrow rather than wrapped.
 */
package fr.lantatra.android;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class CompanionCatalog {
    public static volatile CompanionCatalog Instance;
    public static final Companion companion = new Companion();
    /**
     * Maps each sheet name to its grid size; animations refer to these names through
     * Animation.sheet, and nothing in loadCatalog checks that such a name, or an animation's next,
     * is actually a key here.
     */
    public final LinkedHashMap<String, CompanionCatalog.SheetInfo> sheets;
    public final LinkedHashMap<String, CompanionCatalog.Animation> animations;

    public CompanionCatalog(LinkedHashMap<String, CompanionCatalog.SheetInfo> sheets, LinkedHashMap<String, CompanionCatalog.Animation> animations) {
        this.sheets = sheets;
        this.animations = animations;
    }

    /**
     * One named animation: which sheet it draws from, the frame indices to play in order, how long
     * each frame lasts, whether it repeats, and an optional animation to continue with.
     */
    public static final class Animation {
        public final String sheet;
        /**
         * Integers copied from the JSON "frames" array in array order; repeated indices are kept
         * as they are.
         */
        public final ArrayList frames;
        public final long frameDuration;
        public final boolean loop;
        /**
         * Name of the follow-up animation, or null when the JSON gave no "next" or an empty one.
         */
        public final String next;

        public Animation(String sheet, ArrayList frames, long frameDuration, boolean loop, String next) {
            this.sheet = sheet;
            this.frames = frames;
            this.frameDuration = frameDuration;
            this.loop = loop;
            this.next = next;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof CompanionCatalog.Animation) {
                    var that = (CompanionCatalog.Animation) other;
                    if (this.sheet.equals(that.sheet) && this.frames.equals(that.frames) && this.frameDuration == that.frameDuration && this.loop == that.loop && Intrinsics.areEqual(this.next, that.next)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination over sheet, frames, frameDuration, loop and
            // next in that order, with a null next adding 0, so equal animations get equal hashes.
            int part = this.sheet.hashCode() * 31;
            int hash = (part + this.frames.hashCode()) * 31;
            part = Long.hashCode(this.frameDuration);
            int partial = (hash + part) * 31;
            part = Boolean.hashCode(this.loop);
            hash = (partial + part) * 31;
            String nextValue = this.next;
            int nextHash;
            if (nextValue == null) {
                nextHash = 0;
            } else {
                nextHash = nextValue.hashCode();
            }

            return hash + nextHash;
        }

        @Override
        public String toString() {
            return "Animation(sheet=" + this.sheet + ", frames=" + this.frames + ", frameDuration=" + this.frameDuration + ", loop=" + this.loop + ", next=" + this.next + ")";
        }
    }

    public static final class Companion {
        /**
         * Parses the asset in one pass; the catalog returned is built fresh on each call and is
         * not stored in Instance here.
         */
        public static CompanionCatalog loadCatalog(CompanionOverlayService ctx) {
            try {
                InputStream stream = ctx.getAssets().open("companion/animations.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
                String text;
                try {
                    // On a read failure the reader is closed through closeFinally, which attaches
                    // any close error to the original one before it propagates; on success it is
                    // closed explicitly just below.
                    text = TextStreamsKt.readText(reader);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(reader, e);
                    }
                }
                reader.close();

                JSONObject root = new JSONObject(text);
                LinkedHashMap<String, CompanionCatalog.SheetInfo> sheets = new LinkedHashMap<>();

                // A missing "sheets" or "animations" object, or a sheet lacking integer "columns"
                // or "rows", makes the get calls throw JSONException and aborts the whole load.
                JSONObject sheetJson = root.getJSONObject("sheets");
                Iterator<String> keys = sheetJson.keys();

                while (keys.hasNext()) {
                    String name = keys.next();
                    JSONObject sheetObject = sheetJson.getJSONObject(name);
                    sheets.put(name, new CompanionCatalog.SheetInfo(sheetObject.getInt("columns"), sheetObject.getInt("rows")));
                }

                // Entries are inserted in the order keys() returns them, and a LinkedHashMap keeps
                // that order for later iteration.
                LinkedHashMap<String, CompanionCatalog.Animation> animations = new LinkedHashMap<>();
                JSONObject animJson = root.getJSONObject("animations");
                keys = animJson.keys();

                while (keys.hasNext()) {
                    String name = keys.next();
                    JSONObject json = animJson.getJSONObject(name);
                    JSONArray jsonArray = json.getJSONArray("frames");
                    String sheet = json.getString("sheet");
                    int jsonArrayLength = jsonArray.length();
                    // Sized to the array length up front; a non-integer element makes getInt throw
                    // and ends the load.
                    ArrayList<Integer> frames = new ArrayList<>(jsonArrayLength);

                    for (int i = 0; i < jsonArrayLength; ++i) {
                        frames.add(jsonArray.getInt(i));
                    }

                    // "sheet", "frames" and "frameDuration" are required, while "loop" defaults to
                    // false and "next" defaults to the empty string, which is turned into null
                    // below.
                    long frameDuration = json.getLong("frameDuration");
                    boolean loop = json.optBoolean("loop", false);
                    String next = json.optString("next");
                    // an empty "next" means the animation has no follow-up
                    if (!(next.length() > 0)) {
                        next = null;
                    }

                    animations.put(name, new CompanionCatalog.Animation(sheet, frames, frameDuration, loop, next));
                }

                return new CompanionCatalog(sheets, animations);
            } catch (Throwable e) {
                // The return type lets this be written as a throw, so the compiler sees the method
                // end here, though sneakyThrow itself always throws first.
                throw sneakyThrow(e);
            }
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original Throwable is thrown as is,
            // checked or not, with no ClassCastException.
            throw (T) thrown;
        }
    }

    /**
     * Grid dimensions of one sprite sheet, read from its "columns" and "rows" entries.
     */
    public static final class SheetInfo {
        public final int columns;
        public final int rows;

        public SheetInfo(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof CompanionCatalog.SheetInfo)) {
                return false;
            } else {
                var that = (CompanionCatalog.SheetInfo) other;
                if (this.columns != that.columns) {
                    return false;
                } else {
                    return this.rows == that.rows;
                }
            }
        }

        @Override
        public int hashCode() {
            // Integer.hashCode returns the value itself, so a 4-column, 2-row sheet hashes to 4 *
            // 31 + 2 = 126.
            int columnsHash = Integer.hashCode(this.columns) * 31;
            return columnsHash + Integer.hashCode(this.rows);
        }

        @Override
        public String toString() {
            return "SheetInfo(columns=" + this.columns + ", rows=" + this.rows + ")";
        }
    }
}
