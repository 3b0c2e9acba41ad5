// Stand-in for a minified Material TextDrawableHelper: d is its text-width-dirty flag, e the
// drawable it serves.
package j1;

import java.lang.ref.WeakReference;

public final class i {
    public boolean d = true;
    public WeakReference<h_2> e;

    public i(h_2 drawable) {
        this.e = new WeakReference<>(drawable);
    }
}
