// Stand-in for Tauri's Android library: marks a plugin method that the page can invoke.
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Command {
}
