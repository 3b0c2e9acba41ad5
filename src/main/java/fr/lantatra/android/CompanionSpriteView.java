/*
 * Draws the companion in one of two modes, chosen by whether the appearance has growth stages. One
 * mode draws a whole bitmap per stage, with a blink variant; the other cuts one cell from a
 * catalog sprite sheet for the current animation state and frame. CompanionSpriteTick mutates the
 * public state fields and reposts itself on the shared main-thread handler, setState switches
 * animation and restarts that timer, and onDraw only reads the fields. Bitmaps are decoded on
 * first use and kept in a per-view cache.
 */
package fr.lantatra.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Affiche le compagnon, soit par stades de croissance, soit à partir des planches d'animation du catalogue.
 */
public final class CompanionSpriteView extends View {
    public static final List<String> expressions =
        CollectionsKt.listOf(new String[]{"joy", "wave", "jump", "affection", "surprised"});
    /**
     * Animations and sheet layouts keyed by state and sheet id; views built after the first reuse
     * the same instance stored in CompanionCatalog.Instance.
     */
    public final CompanionCatalog catalog;
    public final HashMap<String, Bitmap> bitmapCache;
    public final Paint paint;
    public final Rect srcRect;
    public final RectF dstRect;
    public final Handler handler;
    public CompanionAppearance appearance;
    /**
     * Key into catalog.animations; setState only accepts keys found there.
     */
    public String state;
    public int frameIndex;
    /**
     * Position within the current animation's frames list, not an atlas cell; onDraw maps it
     * through that list and the appearance's overrides.
     */
    public int animFrame;
    public boolean blinking;
    /**
     * Uptime in milliseconds; the tick puts idle to sleep once four minutes have passed since this
     * value.
     */
    public long lastInteraction;
    /**
     * Uptime in milliseconds after which a finished idle loop may play the appearance's trick; it
     * is first set to 25 seconds after construction.
     */
    public long nextIdleAt;
    /**
     * While this is false, the tick returns without reposting and setState posts nothing.
     */
    public boolean animating;
    public final CompanionSpriteTick tickRunnable;

    public CompanionSpriteView(CompanionOverlayService service) {
        super(service);

        CompanionCatalog catalog;
        CompanionCatalog.Companion companion = CompanionCatalog.companion;
        catalog = CompanionCatalog.Instance;
        if (catalog == null) {
            // The second check runs under the lock, so a view that waited behind another's load
            // reuses that catalog instead of loading it again.
            synchronized (companion) {
                catalog = CompanionCatalog.Instance;
                if (catalog == null) {
                    catalog = CompanionCatalog.Companion.loadCatalog(service);
                    CompanionCatalog.Instance = catalog;
                }
            }
        }

        this.catalog = catalog;
        this.bitmapCache = new HashMap<>();
        // Scaled sprites are filtered.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.srcRect = new Rect();
        this.dstRect = new RectF();
        this.handler = new Handler(Looper.getMainLooper());
        // Falls back to the first entry of appearances when "lumo" is missing; first throws if the
        // map is empty.
        appearance = (CompanionAppearance)((Map)CompanionAppearance.appearances).get("lumo");
        if (appearance == null) {
            appearance = (CompanionAppearance)CollectionsKt.first(((Map)CompanionAppearance.appearances).values());
        }

        this.state = "idle";
        this.lastInteraction = SystemClock.uptimeMillis();
        this.nextIdleAt = SystemClock.uptimeMillis() + 25_000L;
        this.tickRunnable = new CompanionSpriteTick(this);
    }

    /**
     * Returns the cached bitmap, or decodes and caches it. A failed decode returns null and is not
     * cached, so the next draw tries again.
     */
    public final Bitmap loadBitmap(String path) {
        HashMap<String, Bitmap> cache = this.bitmapCache;
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            Bitmap decoded;
            // Les chemins "file:" sont lus sur le disque, les autres dans les assets.
            try {
                if (path.startsWith("file:")) {
                    decoded = BitmapFactory.decodeFile(new File(path.substring(5)).getAbsolutePath());
                } else {
                    try (InputStream stream = getContext().getAssets().open("companion/".concat(path))) {
                        decoded = BitmapFactory.decodeStream(stream);
                    }
                }
            } catch (Throwable t) {
                decoded = null;
            }
            if (decoded != null) {
                cache.put(path, decoded);
                bitmap = decoded;
            }
        }

        return bitmap;
    }

    /**
     * Unknown states are ignored, so state always stays a catalog key. A valid state restarts at
     * frame 0, redraws and, while animating, replaces the pending tick with one timed by the new
     * animation.
     */
    public final void setState(String state) {
        CompanionCatalog catalog = this.catalog;
        if (catalog.animations.get(state) != null) {
            this.state = state;
            this.animFrame = 0;
            this.invalidate();
            if (this.animating) {
                Handler handler = this.handler;
                CompanionSpriteTick tick = this.tickRunnable;
                handler.removeCallbacks(tick);
                long delay;
                CompanionCatalog.Animation animation;

                if (this.appearance.growthStages.isEmpty() && (animation = (CompanionCatalog.Animation)catalog.animations.get(state)) != null) {
                    delay = animation.frameDuration;
                } else {
                    delay = 400L;
                }

                handler.postDelayed(tick, delay);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size;
        // The destination is a square of the smaller side, centered horizontally and resting on
        // the bottom edge; for example, a 300×200 view gives (50, 0, 250, 200).
        size = (float)Math.min(this.getWidth(), this.getHeight());
        float left = ((float)this.getWidth() - size) / (float)2;
        float top = (float)this.getHeight() - size;
        float right = ((float)this.getWidth() + size) / (float)2;
        float bottom = (float)this.getHeight();
        this.dstRect.set(left, top, right, bottom);
        if (this.appearance.growthStages.isEmpty()) {
            CompanionCatalog catalog = this.catalog;
            CompanionCatalog.Animation anim = (CompanionCatalog.Animation)catalog.animations.get(this.state);
            // Each lookup below that misses leaves the view blank rather than throwing.
            if (anim == null) {
                return;
            }

            String sheetId = anim.sheet;
            CompanionCatalog.SheetInfo sheetInfo = (CompanionCatalog.SheetInfo)catalog.sheets.get(sheetId);
            if (sheetInfo == null) {
                return;
            }

            int columns = sheetInfo.columns;
            String sheetPath = (String)this.appearance.sheets.get(sheetId);
            if (sheetPath == null) {
                return;
            }

            Bitmap bitmap = this.loadBitmap(sheetPath);
            if (bitmap == null) {
                return;
            }

            List frames = anim.frames;
            // animFrame is clamped to the frame list; the logical frame it picks is then replaced
            // by the appearance's override when one exists.
            int logical = ((Number)frames.get(RangesKt.coerceIn(this.animFrame, 0, frames.size() - 1))).intValue();
            Integer override = (Integer)this.appearance.frameOverrides.get(logical);
            int atlasFrame;
            if (override != null) {
                atlasFrame = override;
            } else {
                atlasFrame = logical;
            }

            // Cells come from integer division of the sheet size. For example, a 512×256 sheet
            // with 4 columns and 2 rows gives 128×128 cells, and atlas frame 5 sits at column 1,
            // row 1, source (128, 128, 256, 256).
            int cellW = bitmap.getWidth() / columns;
            int cellH = bitmap.getHeight() / sheetInfo.rows;
            int sx = atlasFrame % columns * cellW;
            int sy = atlasFrame / columns * cellH;
            this.srcRect.set(sx, sy, sx + cellW, sy + cellH);
            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
        } else {
            List stages;
            if (this.blinking) {
                stages = this.appearance.blinkStages;
            } else {
                stages = this.appearance.growthStages;
            }

            Bitmap bmp = this.loadBitmap((String)stages.get(RangesKt.coerceIn(this.frameIndex, 0, stages.size() - 1)));
            if (bmp == null) {
                return;
            }

            // Aspect fit, bottom-centered, replacing the square set above. For example, a 100×50
            // bitmap in a 300×200 view scales by min(3, 4) = 3 to 300×150 and is drawn at (0, 50,
            // 300, 200).
            float scale = Math.min((float)this.getWidth() / (float)bmp.getWidth(), (float)this.getHeight() / (float)bmp.getHeight());
            float w = (float)bmp.getWidth() * scale;
            float h = (float)bmp.getHeight() * scale;
            this.dstRect.set(((float)this.getWidth() - w) / (float)2, (float)this.getHeight() - h, ((float)this.getWidth() + w) / (float)2, (float)this.getHeight());
            this.srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
            canvas.drawBitmap(bmp, this.srcRect, this.dstRect, this.paint);
        }
    }

    public static final class Companion {    }
}
