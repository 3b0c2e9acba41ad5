// Stand-in for an AndroidX ContextCompat.checkSelfPermission: whether this process holds it.
package content;

import android.content.Context;
import android.os.Process;

public final class SelfPermissions {
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
