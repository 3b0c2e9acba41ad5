// Stand-in for Tauri's Android library: one call of a plugin command, with its raw JSON arguments
// (c) and their mapper (d); the host reads the outcome.
package app.tauri.plugin;

public final class Invoke {
    public final String c;
    public final ArgMapper d = new ArgMapper();
    public boolean resolved;
    public JSObject data;
    public String rejected;

    public Invoke(String args) {
        this.c = args;
    }

    /** Resolves with no data. */
    public void c() {
        resolved = true;
    }

    /** Resolves with data. */
    public void d(JSObject data) {
        resolved = true;
        this.data = data;
    }

    /** Rejects with a message. */
    public void b(String message) {
        rejected = message;
    }
}
