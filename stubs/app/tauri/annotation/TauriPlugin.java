// Stand-in for Tauri's Android library: marks a class as a plugin that Tauri loads.
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TauriPlugin {
}
