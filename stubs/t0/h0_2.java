// Stand-in for a minified Kotlin Reader.readText().
package t0;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public final class h0_2 {
    public static String o(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        return text.toString();
    }
}
