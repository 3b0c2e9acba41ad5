/*
 * Exercises the sprite and bubble views on a service built by Robolectric, with native graphics so
 * that drawing produces real pixels. The tests set the sprite's fields directly and advance its
 * animation by running its tick runnable by hand, one step per call, instead of waiting on a
 * handler. A single sprite is shared within each test, so a field one helper call sets, such as
 * blinking, carries over to the next call.
 */
package fr.lantatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The sprite: the catalog and art that ship, and the ticks that animate them; and its bubble. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {
    private final CompanionOverlayService service = Robolectric.buildService(CompanionOverlayService.class).create().get();
    private final CompanionSpriteView sprite = new CompanionSpriteView(service);
    private final Map<String, CompanionAppearance> appearances = (Map) CompanionAppearance.appearances;

    /**
     * Renders the sprite at 64 by 64 with the given appearance and frame index into a new bitmap,
     * and returns the colour at one point.
     */
    private int pixel(String appearance, int stage, int x, int y) {
        sprite.appearance = appearances.get(appearance);
        sprite.frameIndex = stage;
        sprite.layout(0, 0, 64, 64);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        sprite.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            sprite.tickRunnable.run();
        }
    }

    @Test
    public void theCatalogHasEveryStateTheCodeSets() {
        CompanionCatalog catalog = CompanionCatalog.Companion.loadCatalog(service);
        assertTrue(catalog.animations.get("idle").loop);
        assertTrue(catalog.animations.get("sleep").loop);
        for (String expression : CompanionSpriteView.expressions) {
            assertEquals("emotions", catalog.animations.get(expression).sheet);
            assertEquals("idle", catalog.animations.get(expression).next);
        }
        assertEquals(Set.of("basics", "sleep", "emotions"), catalog.sheets.keySet());
    }

    @Test
    public void eachPetIsDrawnInItsOwnColour() {
        Set<Integer> colours = new HashSet<>();
        for (String id : List.of("lumo", "byte", "aegis", "football", "izak")) {
            // Each of the five pets is sampled at the centre, and "feuille" lower down, at (32,
            // 56). Six distinct colours means no two pets share one.
            colours.add(pixel(id, 0, 32, 32));
        }
        colours.add(pixel("feuille", 0, 32, 56));
        assertEquals(6, colours.size());
        assertFalse(colours.contains(Color.TRANSPARENT));
        assertEquals(Color.TRANSPARENT, pixel("feuille", 0, 32, 20));
        // The same point, transparent at index 0, is painted at index 4, so the later stage draws
        // taller.
        assertNotEquals("stage 5 is larger", Color.TRANSPARENT, pixel("feuille", 4, 32, 20));
        int open = pixel("feuille", 4, 32, 56);
        sprite.blinking = true;
        // The sprite is unchanged apart from the blink, so the different colour at the same point
        // comes from the blink alone.
        assertNotEquals("a blink shows its own stage", open, pixel("feuille", 4, 32, 56));
    }

    @Test
    public void ticksAdvanceFramesLoopHandOverOrHold() {
        // by day: from 22:00 to 07:59 idle turns to sleep
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset makes local time noon: at 03 UTC the zone is +9, giving 12:00. The offsets
        // stay within -11 to +12, so the clock never sends idle to sleep during the test.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
        sprite.animating = true;
        sprite.setState("joy");
        // Three ticks reach frame 3 of "joy". The next tick hands over to idle.
        ticks(3);
        assertEquals(3, sprite.animFrame);
        ticks(1);
        assertEquals("idle", sprite.state);
        ticks(4);
        assertEquals("idle", sprite.state);
        assertEquals(0, sprite.animFrame);

        // A zero due time makes the next idle variant due at once. After four ticks the sprite
        // plays "jump".
        sprite.nextIdleAt = 0;
        ticks(4);
        assertEquals("jump", sprite.state);

        List<Integer> frames = new ArrayList<>(List.of(0, 1));
        // A two-frame animation that does not loop and has no next state. After three ticks it
        // holds on its last frame instead of handing over. The finally block removes it even when
        // an assertion fails.
        sprite.catalog.animations.put("hold", new CompanionCatalog.Animation("basics", new ArrayList<>(frames), 100, false, null));
        try {
            sprite.setState("hold");
            ticks(3);
            assertEquals("hold", sprite.state);
            assertEquals(1, sprite.animFrame);
        } finally {
            sprite.catalog.animations.remove("hold");
        }

        sprite.setState("idle");
        // A last interaction just over 240 000 ms ago makes idle fall asleep on the next tick,
        // even at noon.
        sprite.lastInteraction = SystemClock.uptimeMillis() - 240_001;
        ticks(1);
        assertEquals("sleep", sprite.state);
    }

    @Test
    public void aGrowingPetBlinksForOneTickAtATime() {
        sprite.appearance = appearances.get("feuille");
        sprite.animating = true;
        int blinks = 0;
        for (int i = 0; i < 200; i++) {
            boolean before = sprite.blinking;
            ticks(1);
            // A blink never lasts two consecutive ticks. Over 200 ticks at least one blink occurs.
            assertFalse(before && sprite.blinking);
            blinks += sprite.blinking ? 1 : 0;
        }
        assertTrue(blinks > 0);
    }

    @Test
    public void aOneCharacterBubbleCentresItsTail() {
        CompanionBubbleView bubble = new CompanionBubbleView(service);
        bubble.setText("!");
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        bubble.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(bitmap));
        // The pixel one row below the top of the tail, at the bubble's horizontal centre, shows
        // the bubble's fill, so even a one-character bubble draws its tail in the middle.
        assertEquals(Color.parseColor("#FFF8EA"), bitmap.getPixel(width / 2, height - bubble.tailHeight + 1));
    }
}
