// Stand-in for Tauri's Android library: one call of a plugin command, with its raw JSON arguments;
// the host reads the outcome.
package app.tauri.plugin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Invoke {
    private static final ObjectMapper mapper =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String args;
    public boolean resolved;
    public JSObject data;
    public String rejected;

    public Invoke(String args) {
        this.args = args;
    }

    /**
     * Reads the arguments into an @InvokeArg class; unknown properties are ignored, absent ones keep
     * its defaults.
     */
    public <T> T parseArgs(Class<T> type) {
        try {
            return mapper.readValue(args, type);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void resolve() {
        resolved = true;
    }

    public void resolve(JSObject data) {
        resolved = true;
        this.data = data;
    }

    public void reject(String message) {
        rejected = message;
    }
}
