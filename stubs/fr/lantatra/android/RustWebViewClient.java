// Stand-in for the web view client that Tauri generates into the app; ipcContext goes with each
// message to the native side.
package fr.lantatra.android;

import android.webkit.WebViewClient;

public class RustWebViewClient extends WebViewClient {
    public final String ipcContext;

    public RustWebViewClient(String ipcContext) {
        this.ipcContext = ipcContext;
    }
}
