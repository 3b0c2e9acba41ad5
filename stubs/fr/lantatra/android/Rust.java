// Stand-in for the app's native Rust side: keeps each message it receives, with its web view's
// id and context, for the host to read.
package fr.lantatra.android;

import java.util.ArrayList;
import java.util.List;

public final class Rust {
    public static final List<String[]> received = new ArrayList<>();

    public static void ipc(String webViewId, String ipcContext, String message) {
        received.add(new String[]{webViewId, ipcContext, message});
    }
}
