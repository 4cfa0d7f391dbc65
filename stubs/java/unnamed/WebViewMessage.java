/* Stand-in for androidx.webkit.WebMessageCompat as the app's listener reads it: the type and the
 * string data of one message. */
package unnamed;

import androidx.webkit.WebMessageCompat;

public final class WebViewMessage {
    public final boolean isArrayBuffer;
    public final String data;

    public WebViewMessage(WebMessageCompat message) {
        this.isArrayBuffer = message.getType() == WebMessageCompat.TYPE_ARRAY_BUFFER;
        this.data = isArrayBuffer ? null : message.getData();
    }
}
