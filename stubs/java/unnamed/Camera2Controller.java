/*
 * Stand-in for a camera-stack class under its decompiled name: a camera controller with its config
 * and use-case tracker (TaskRunnable kinds 8, 9).
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public final class Camera2Controller {
    public CameraConfig cameraConfig;
    public final UseCaseTracker useCaseTracker = new UseCaseTracker();

    public static String configId(CameraConfig config) {
        return config.name + config.hashCode();
    }

    public void debugLog(String message, Throwable t) {
        Log.d("Camera2Controller", message, t);
    }

    // Logs the use cases that are now both active and attached.
    public void onUseCaseStateChanged() {
        ArrayList<String> live = new ArrayList<>();
        for (Map.Entry<String, UseCaseState> e : useCaseTracker.states.entrySet()) {
            if (e.getValue().active && e.getValue().attached) live.add(e.getKey());
        }
        debugLog("Active use cases: " + live, null);
    }
}
