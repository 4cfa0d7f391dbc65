/*
 * Supplies OverlayService's WindowManager to its lazy WindowManagerHolder, so the service is asked
 * only on the first bubble add or remove.
 */
package unnamed;

import android.view.WindowManager;

import app.openmatch.pc.OverlayService;

import java.util.function.Supplier;

public final class ServiceWindowProvider implements Supplier<Object> {
    public final OverlayService service;
    public final byte kind;

    public ServiceWindowProvider(OverlayService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return service.getSystemService(WindowManager.class);
    }
}
