/*
 * Argument object for a Tauri invoke call, marked @InvokeArg, carrying a size string, two bubble
 * limits, an appearance string and a growth stage, each behind a getter and setter.
 */
package fr.lantatra.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OverlayArgs {
    private String size;
    private int bubbleMaxPerDay;
    private int bubbleMinGapMinutes;
    private String appearance;
    private int growthStage;

    /**
     * Only the two bubble limits get defaults: 3 per day and a 120-minute gap, which is two hours.
     * Size and appearance start null, and growthStage starts at 0.
     */
    public OverlayArgs() {
        this.bubbleMaxPerDay = 3;
        this.bubbleMinGapMinutes = 120;
    }

    public final String getSize() {
        return this.size;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final int getBubbleMaxPerDay() {
        return this.bubbleMaxPerDay;
    }

    public final void setBubbleMaxPerDay(int bubbleMaxPerDay) {
        this.bubbleMaxPerDay = bubbleMaxPerDay;
    }

    public final int getBubbleMinGapMinutes() {
        return this.bubbleMinGapMinutes;
    }

    public final void setBubbleMinGapMinutes(int bubbleMinGapMinutes) {
        this.bubbleMinGapMinutes = bubbleMinGapMinutes;
    }

    public final String getAppearance() {
        return this.appearance;
    }

    public final void setAppearance(String appearance) {
        this.appearance = appearance;
    }

    public final int getGrowthStage() {
        return this.growthStage;
    }

    public final void setGrowthStage(int growthStage) {
        this.growthStage = growthStage;
    }
}
