// Stand-in for a minified Kotlin regex holder: field e is the compiled pattern of a valid
// companion id (ASCII letters, digits, '-' and '_', 1 to 64 of them), so no id leaves its folder.
package G0;

import java.util.regex.Pattern;

public final class g_2 {
    public final Object e;

    public g_2(int kind) {
        this.e = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    }
}
