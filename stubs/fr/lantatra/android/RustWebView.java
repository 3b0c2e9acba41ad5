// Stand-in for the web view that Tauri generates into the app: a WebView with its id.
package fr.lantatra.android;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    private final String webViewId;

    public RustWebView(Context context, String webViewId) {
        super(context);
        this.webViewId = webViewId;
    }

    public String getWebViewId() {
        return webViewId;
    }
}
