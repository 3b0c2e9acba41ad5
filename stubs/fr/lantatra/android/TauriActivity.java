// Stand-in for the activity that Tauri generates into the app: shows the page's web view, with
// an Ipc of the view and its client as the page's "ipc" JavaScript interface.
package fr.lantatra.android;

import android.app.Activity;
import android.os.Bundle;

public abstract class TauriActivity extends Activity {
    public RustWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RustWebViewClient client = new RustWebViewClient("tauri://localhost");
        webView = new RustWebView(this, "main");
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, client), "ipc");
        setContentView(webView);
    }
}
