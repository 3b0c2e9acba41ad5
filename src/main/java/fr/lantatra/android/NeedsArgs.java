/*
 * Argument object for a Tauri invoke call, marked @InvokeArg, holding four int fields and one
 * long, each read and written through a plain getter and setter.
 */
package fr.lantatra.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class NeedsArgs {
    private int fullness;
    private int perHour;
    private int funLevel;
    private int boredomPerHour;
    private long at;

    /**
     * The constructor sets starting values of 70, 6, 70 and 4; at is left at Java's default of 0.
     */
    public NeedsArgs() {
        this.fullness = 70;
        this.perHour = 6;
        this.funLevel = 70;
        this.boredomPerHour = 4;
    }

    public final int getFullness() {
        return this.fullness;
    }

    public final void setFullness(int fullness) {
        this.fullness = fullness;
    }

    public final int getPerHour() {
        return this.perHour;
    }

    public final void setPerHour(int perHour) {
        this.perHour = perHour;
    }

    public final int getFunLevel() {
        return this.funLevel;
    }

    public final void setFunLevel(int funLevel) {
        this.funLevel = funLevel;
    }

    public final int getBoredomPerHour() {
        return this.boredomPerHour;
    }

    public final void setBoredomPerHour(int boredomPerHour) {
        this.boredomPerHour = boredomPerHour;
    }

    public final long getAt() {
        return this.at;
    }

    public final void setAt(long at) {
        this.at = at;
    }
}
