/* Stand-in for androidx.webkit.internal.WebViewProviderAdapter: the support-library provider of
 * one WebView. */
package unnamed;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class WebViewProviderHandle {
    public final WebViewProviderBoundaryInterface boundary;

    public WebViewProviderHandle(WebViewProviderBoundaryInterface boundary) {
        this.boundary = boundary;
    }
}
