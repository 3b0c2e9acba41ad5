/*
 * Argument object for a Tauri invoke call, marked @InvokeArg, with an id string and a sheets
 * string, each behind a getter and setter.
 */
package fr.lantatra.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PrivateAppearanceArgs {
    private String id;
    private String sheets;

    /**
     * Neither field starts null: id starts empty and sheets holds the text "{}".
     */
    public PrivateAppearanceArgs() {
        this.id = "";
        this.sheets = "{}";
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getSheets() {
        return this.sheets;
    }

    public final void setSheets(String sheets) {
        this.sheets = sheets;
    }
}
