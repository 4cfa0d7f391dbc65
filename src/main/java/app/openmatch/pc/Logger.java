/*
 * Exposes one shared Logger$Companion instance through its static Companion field.
 */
package app.openmatch.pc;

@SuppressWarnings("unused")
public final class Logger {
    private static final String LOG_TAG_CORE = "Tauri";
    public static final Logger$Companion Companion = new Logger$Companion();
}
