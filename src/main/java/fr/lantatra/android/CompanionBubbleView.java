/*
 * Draws a speech bubble behind the text of its own TextView. Sizes are given in dp and scaled by
 * the screen density. The padding leaves room for the tail on the side that tailDown picks. onDraw
 * joins a rounded rectangle and a triangle into one path, fills it, strokes it, and then lets
 * TextView draw the text on top. setTailDown changes the padding and redraws, and setTailX only
 * redraws, because the tail's X is clamped when it is drawn.
 */
package fr.lantatra.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import kotlin.math.MathKt;

/**
 * The speech bubble: a cream rounded-rect with an accent stroke, drop shadow, and a triangular
 * tail whose X position and up/down direction can be set.
 */
public final class CompanionBubbleView extends TextView {
    public final float cornerRadius;
    public final Paint fillPaint;
    public final float inset;
    public final Path bubblePath;
    public final RectF bubbleRect;
    public final int padX;
    public final int padY;
    public final Paint strokePaint;
    public final int tailHeight;
    public final float tailHalfWidth;
    public boolean tailDown;
    public float tailX;

    public CompanionBubbleView(CompanionOverlayService ctx) {
        super(ctx);
        // At density 2, cornerRadius is 28 px, tailHeight 18, tailHalfWidth 16, inset 6, padX 28
        // and padY 18.
        float d = getResources().getDisplayMetrics().density;
        this.cornerRadius = 14.0f * d;
        this.tailHeight = MathKt.roundToInt(9 * d);
        this.tailHalfWidth = 8.0f * d;
        this.inset = 3.0f * d;

        this.padX = MathKt.roundToInt(14 * d);
        this.padY = MathKt.roundToInt(9 * d);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.parseColor("#FFF8EA"));
        fill.setStyle(Paint.Style.FILL);
        // The shadow blur equals the inset, it falls 1 dp down, and it is black at alpha 70 of
        // 255.
        fill.setShadowLayer(this.inset, 0.0f, d, Color.argb(70, 0, 0, 0));
        this.fillPaint = fill;

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setColor(Color.parseColor("#E2B755"));
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(1.5f * d);
        this.strokePaint = stroke;

        this.bubblePath = new Path();
        this.bubbleRect = new RectF();
        this.tailDown = true;

        setTextColor(Color.parseColor("#1B2340"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setLineSpacing(0.0f, 1.1f);
        setMaxLines(4);
        // The software layer lets the fill paint's shadow layer draw on the path under hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        applyPadding();
    }

    /** Sets the padding based on which side the tail is on (inset + loose adjustment). */
    public final void applyPadding() {
        // At density 2, loose is 7, so with the tail down the padding is left 35, top 25, right 35
        // and bottom 43 (18 + 7 + 18).
        int loose = MathKt.roundToInt(this.inset) + 1;

        if (this.tailDown) {
            setPadding(this.padX + loose, this.padY + loose, this.padX + loose,
                    this.padY + loose + this.tailHeight);
        } else {
            setPadding(this.padX + loose, this.padY + loose + this.tailHeight,
                    this.padX + loose, this.padY + loose);
        }
    }

    public final boolean getTailDown() { return this.tailDown; }
    public final float getTailX() { return this.tailX; }

    @Override
    public final void onDraw(Canvas canvas) {
        float loose = this.inset + 1;
        // The rectangle leaves a strip of tailHeight below it when the tail points down, or above
        // it otherwise, and the triangle is drawn into that strip.
        float top = this.tailDown ? loose : loose + this.tailHeight;
        float bottom = this.tailDown ? getHeight() - loose - this.tailHeight : getHeight() - loose;

        float right = getWidth() - loose;

        this.bubbleRect.set(loose, top, right, bottom);
        float cap = this.cornerRadius;
        float half = this.tailHalfWidth;

        // The tail's centre keeps cap + half away from each corner, so its base lies on the
        // straight edge; at density 2, minX is 7 + 28 + 16 = 51.
        float minX = this.bubbleRect.left + cap + half;
        float maxX = this.bubbleRect.right - cap - half;
        // A view narrower than 2 × (inset + 1 + cap + half), 102 px at density 2, leaves no such
        // range, so the tail is centred.
        if (minX > maxX) {
            minX = maxX = this.bubbleRect.centerX();
        }
        // Clamps tailX to that range, so at density 2 a tailX of 0 gives 51 and a value past maxX
        // gives maxX.
        float tx = Math.min(Math.max(this.tailX, minX), maxX);

        Path path = this.bubblePath;
        path.reset();
        path.addRoundRect(this.bubbleRect, cap, cap, Path.Direction.CW);

        Path tail = new Path();
        if (this.tailDown) {
            // The base starts 1 px inside the rectangle, so the two shapes overlap and the union
            // leaves no gap between them.
            tail.moveTo(tx - half, this.bubbleRect.bottom - 1);
            tail.lineTo(tx, this.bubbleRect.bottom + this.tailHeight);
            tail.lineTo(tx + half, this.bubbleRect.bottom - 1);
        } else {
            tail.moveTo(tx - half, this.bubbleRect.top + 1);
            tail.lineTo(tx, this.bubbleRect.top - this.tailHeight);
            tail.lineTo(tx + half, this.bubbleRect.top + 1);
        }

        tail.close();
        path.op(tail, Path.Op.UNION);

        // The stroke is drawn after the fill so the border sits on top of it, and super.onDraw
        // comes last so the text lies over the bubble.
        canvas.drawPath(path, this.fillPaint);
        canvas.drawPath(path, this.strokePaint);

        super.onDraw(canvas);
    }

    public final void setTailDown(boolean down) {
        this.tailDown = down;
        applyPadding();
        invalidate();
    }

    /**
     * There is no padding change here, because the padding depends only on tailDown.
     */
    public final void setTailX(float x) {
        this.tailX = x;
        invalidate();
    }
}
