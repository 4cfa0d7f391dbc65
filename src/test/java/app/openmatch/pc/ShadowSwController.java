package app.openmatch.pc;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no ServiceWorkerController: this one keeps the client it is given. */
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
