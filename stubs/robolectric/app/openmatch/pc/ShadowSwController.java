/* Stand-in for the web view provider's ServiceWorkerController, which Robolectric lacks: registered
 * as a Robolectric shadow in robolectric.properties, it keeps the client that it is given. */
package app.openmatch.pc;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class ShadowSwController {
    static volatile ServiceWorkerClient client;

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
            public void setServiceWorkerClient(ServiceWorkerClient c) { client = c; }
        };
    }
}
