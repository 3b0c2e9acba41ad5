/*
 * Reports whether the context holds every listed permission, stopping at the first one not
 * granted; an empty array returns true without touching the context.
 */
package fr.lantatra.android;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Objects;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // A null context throws here, but only once the array has at least one entry.
            Objects.requireNonNull(context);
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
