// Stand-in for a minified Material ChipDrawable: draws its own text H when F0 is set, and sizes
// itself to that text.
package app.font;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextPaint;

import j1.h_2;

public class f_2 extends android.graphics.drawable.Drawable implements h_2 {
    public boolean F0;
    public CharSequence H = "";
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public float textWidth;

    /** Measures its text again, so that its size follows the text's. */
    @Override
    public void u() {
        textWidth = textPaint.measureText(H, 0, H.length());
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(textWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        if (F0) {
            canvas.drawText(H, 0, H.length(), getBounds().left, getBounds().exactCenterY(), textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
