/* Stand-in for androidx.webkit.JavaScriptReplyProxy (the type the app's listener is handed) under a
 * decompiled name. */
package unnamed;

public abstract class WebViewListener {}
