/*
 * Stand-in for the Kotlin stdlib Charsets.UTF_8 under its short decompiled name.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class aj {
    public static final Charset b = StandardCharsets.UTF_8;
}
