/*
 * Exposes postMessage to the WebView's JavaScript through @JavascriptInterface and forwards each
 * non-null message to Rust.ipc with the WebView's id and the client's ipcContext; null messages
 * are dropped.
 */
package fr.lantatra.android;

import android.webkit.JavascriptInterface;

public final class Ipc {
    public final RustWebView webView;
    public final RustWebViewClient webViewClient;

    public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
        this.webView = webView;
        this.webViewClient = webViewClient;
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        if (message != null) {
            Rust.ipc(this.webView.getWebViewId(), this.webViewClient.ipcContext, message);
        }

    }
}
