/* Stand-in for the InvocationHandler androidx.webkit hands to the WebView's addWebMessageListener:
 * androidx.webkit's WebMessageListenerAdapter turns the boundary's onPostMessage(view, message
 * handler, origin, isMainFrame, reply handler) into the wrapper's call. */
package unnamed;

import androidx.webkit.internal.WebMessageListenerAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class ListenerBoundaryAdapter implements InvocationHandler {
    private final InvocationHandler handler;

    public ListenerBoundaryAdapter(MessageListenerWrapper wrapper) {
        this.handler = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(new WebMessageListenerAdapter(wrapper));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return handler.invoke(proxy, method, args);
    }
}
