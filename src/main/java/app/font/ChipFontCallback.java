/*
 * Routes two font-loading callbacks, u and v, to a target picked by kind. With kind 0 the target
 * is a Chip, and v resets its text and asks for a new layout and redraw. With any other kind the
 * target is an i: u, and v when not synchronous, set its field d to true and redraw the f_2 got
 * from e.
 */
package app.font;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import app.font.f_2;
import j1.h_2;
import j1.i;

/**
 * Font callback: kind 0 refreshes a chip's text, any other kind marks a text drawable helper as
 * dirty and redraws its drawable.
 */
public final class ChipFontCallback extends E0.f_2 {
    /**
     * Selects the branch: 0 treats target as a Chip, any other value as an i, so a target of the
     * wrong type throws ClassCastException on the cast.
     */
    public final int kind;
    public final Object target;

    public ChipFontCallback(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void u(int reason) {
        switch (this.kind) {
            case 0:
                return;
            default:
                i helper = (i) this.target;
                helper.d = true;
                h_2 delegate = (h_2) helper.e.get();
                // A null from e.get() skips the redraw, but d has already been set to true.
                if (delegate != null) {
                    f_2 drawable = (f_2) delegate;
                    drawable.u();
                    drawable.invalidateSelf();
                    return;
                }
                return;
        }
    }

    @Override
    public final void v(Typeface typeface, boolean synchronous) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                f_2 chipDrawable = chip.h;
                // When chipDrawable.F0 is true the text is replaced by chipDrawable.H, otherwise
                // it is set again to the chip's current text; requestLayout and invalidate then
                // make the chip measure and draw again.
                chip.setText(chipDrawable.F0 ? chipDrawable.H : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A synchronous result returns at once and leaves the helper as it is; only an
                // asynchronous one sets d and redraws.
                if (synchronous) {
                    return;
                }
                i helper = (i) this.target;
                helper.d = true;
                h_2 delegate = (h_2) helper.e.get();
                if (delegate != null) {
                    f_2 drawable = (f_2) delegate;
                    drawable.u();
                    drawable.invalidateSelf();
                    return;
                }
                return;
        }
    }

    private final void skip(int value) {
    }
}
