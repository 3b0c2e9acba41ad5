// Stand-in for a minified Kotlin FileTreeWalk, bottom-up: children before their folder.
package C1;

import java.io.File;

public final class g_2 {
    public final File start;

    public g_2(File start) {
        this.start = start;
    }
}
