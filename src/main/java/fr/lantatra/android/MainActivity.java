/*
 * Styles the system bars before the Tauri activity starts. It picks a styler for the device's API
 * level and gives it new status- and navigation-bar styles along with the window and its decor
 * view. It then has the styler adjust the window.
 */
package fr.lantatra.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import compat.WindowStyler;

import systembars.BarDefaults;
import systembars.BarStyle;
import systembars.StylerApi26;
import systembars.StylerApi28;
import systembars.StylerApi29;
import systembars.StylerApi30;
import systembars.StylerLegacy;

public final class MainActivity extends TauriActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        BarStyle statusBarStyle = new BarStyle();
        BarStyle navigationBarStyle = new BarStyle();
        int defaultColor = BarDefaults.color;
        View decorView = getWindow().getDecorView();
        decorView.getResources();
        decorView.getResources();
        // Styler des barres système choisi selon la version d'Android, appliqué avant super.onCreate.
        int sdk = Build.VERSION.SDK_INT;
        WindowStyler styler;
        // Checks run from newest to oldest, so the first threshold met wins: API 29 gets
        // StylerApi29, API 27 gets StylerApi26, and anything under 26 gets the legacy styler.
        if (sdk >= 30) {
            styler = new StylerApi30();
        } else if (sdk >= 29) {
            styler = new StylerApi29();
        } else if (sdk >= 28) {
            styler = new StylerApi28();
        } else if (sdk >= 26) {
            styler = new StylerApi26();
        } else {
            styler = new StylerLegacy();
        }
        Window window = getWindow();
        styler.setUp(statusBarStyle, navigationBarStyle, window, decorView, true, true);
        Window currentWindow = getWindow();
        styler.adjustWindow(currentWindow);
        super.onCreate(savedInstanceState);
    }
}
