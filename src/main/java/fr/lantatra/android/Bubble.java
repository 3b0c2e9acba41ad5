/*
 * Holds one speech bubble as an immutable value: its text and an optional id and action, which are
 * compared, hashed and printed as a group of three fields.
 */
package fr.lantatra.android;

import kotlin.jvm.internal.Intrinsics;

/** One speech bubble: its text and an optional id and action. */
public final class Bubble {
    public final String text;
    public final String id;
    public final String action;

    /** Bit 2 of {@code mask} drops the id, bit 4 drops the action. */
    public Bubble(int mask, String text, String id, String action) {
        // For example, new Bubble(6, "Hi", "a", "b") keeps only the text, and mask 0 keeps all
        // three values.
        id = (mask & 2) != 0 ? null : id;
        action = (mask & 4) != 0 ? null : action;
        this.text = text;
        this.id = id;
        this.action = action;
    }

    @Override 
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Bubble)) return false;
        Bubble o = (Bubble) other;
        if (!Intrinsics.areEqual(this.text, o.text)) return false;
        if (!Intrinsics.areEqual(this.id, o.id)) return false;
        if (!Intrinsics.areEqual(this.action, o.action)) return false;
        return true;
    }

    @Override 
    public final int hashCode() {
        // The text is hashed directly, so a null text throws NullPointerException here, while a
        // null id or action counts as 0.
        int result = this.text.hashCode() * 31;
        String str = this.id;
        result = (result + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.action;
        return result + (str2 != null ? str2.hashCode() : 0);
    }

    @Override 
    public final String toString() {
        return "Bubble(text=" + this.text + ", id=" + this.id + ", action=" + this.action + ")";
    }
}
