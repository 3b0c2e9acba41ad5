// Stand-in for a minified Material TextDrawableDelegate: a drawable served by a text helper.
package j1;

public interface h_2 {
    /** Reacts to a change of its text's size. */
    void u();
}
