// Stand-in for Tauri's Android library: marks a class that a command's JSON arguments are read into.
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InvokeArg {
}
