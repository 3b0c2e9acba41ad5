// Stand-in for a minified Kotlin FileTreeWalk iterator: each entry after its children, the start
// folder last; nothing when it is missing.
package C1;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class e_2 implements Iterator<File> {
    public final Iterator<File> entries;

    public e_2(g_2 walk) {
        List<File> order = new ArrayList<>();
        if (walk.start.exists()) {
            addBottomUp(walk.start, order);
        }
        this.entries = order.iterator();
    }

    private static void addBottomUp(File file, List<File> order) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addBottomUp(child, order);
            }
        }
        order.add(file);
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public File next() {
        return entries.next();
    }
}
