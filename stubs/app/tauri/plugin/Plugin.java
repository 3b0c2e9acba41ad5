// Stand-in for Tauri's Android library: the base of a plugin, created by Tauri with the activity.
package app.tauri.plugin;

import android.app.Activity;

public abstract class Plugin {
    public Plugin(Activity activity) {
    }
}
