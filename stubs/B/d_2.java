// Stand-in for a minified AndroidX ContextCompat.startForegroundService.
package B;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class d_2 {
    public static void b(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
