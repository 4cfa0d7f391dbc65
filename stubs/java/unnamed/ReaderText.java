/*
 * Stand-in for a Kotlin stdlib helper (Reader.readText) under its decompiled name.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public final class ReaderText {
    public static String readAll(Reader reader) throws IOException {
        StringWriter out = new StringWriter();
        reader.transferTo(out);
        return out.toString();
    }
}
