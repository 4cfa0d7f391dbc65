/*
 * Builds the error JSON with status and message that the activity's entry points return,
 * rethrowing any JSONObject exception unchecked so callers need not declare JSONException.
 */
package app.openmatch.pc;

import org.json.JSONObject;

public final class MainActivity$Companion {

    public static String errorJson(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message).toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
