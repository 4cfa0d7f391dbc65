/* Stand-in for androidx.webkit's feature checks (WebViewFeature, WebViewFeatureInternal) under a
 * decompiled name. */
package unnamed;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

public final class FeatureSupport {
    public static final ApiFeature.NoFramework WEB_MESSAGE_LISTENER = WebViewFeatureInternal.WEB_MESSAGE_LISTENER;

    public static boolean isSupported(String name) {
        return WebViewFeature.isFeatureSupported(name);
    }
}
