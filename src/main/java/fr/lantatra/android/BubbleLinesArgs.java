/*
 * Carries the argument of a Tauri command: the bubble lines as one JSON string.
 */
package fr.lantatra.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class BubbleLinesArgs {
    /**
     * Stays "[]", an empty JSON array, when the call sets no lines.
     */
    private String lines = "[]";

    public final String getLines() {
        return this.lines;
    }

    public final void setLines(String lines) {
        this.lines = lines;
    }
}
