package fr.lantatra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public final class CompanionBootReceiver extends BroadcastReceiver {
    /* Restarts the overlay after boot or an app update if it was enabled and may still be drawn. */
    @Override 
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts can arrive without an action; they are ignored.
        if (action == null) {
            return;
        }
        if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            SharedPreferences prefs = context.getSharedPreferences("mellon.overlay", Context.MODE_PRIVATE);
            // The stored flag alone is not enough: drawing over other apps can be revoked while
            // "enabled" stays true.
            if (prefs.getBoolean("enabled", false) && Settings.canDrawOverlays(context)) {
                // Any failure to start is caught so the receiver itself never throws.
                try {
                    Intent startIntent = new Intent(context, CompanionOverlayService.class)
                            .setAction("fr.lantatra.android.overlay.START");
                    // From API 26, startService while the app is in the background can throw
                    // IllegalStateException, so those versions use ContextCompat.startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, startIntent);
                    } else {
                        context.startService(startIntent);
                    }
                } catch (Throwable th) {
                    // failures are ignored
                }
            }
        }
    }
}
