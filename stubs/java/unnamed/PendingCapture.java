/*
 * Stand-in for a camera-stack class under its decompiled name: a capture that looks at each
 * result; true means it is complete.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public interface PendingCapture {
    boolean onCaptureResult(TotalCaptureResult result);
}
