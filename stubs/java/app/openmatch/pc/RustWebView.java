/* Stand-in for the web-view runtime's WebView subclass: a WebView known to the core by its id. */
package app.openmatch.pc;

import android.content.Context;
import android.webkit.WebView;

public class RustWebView extends WebView {
    private final String id;

    public RustWebView(Context context, String id) {
        super(context);
        this.id = id;
    }

    public final String getWebViewId() {
        return id;
    }
}
