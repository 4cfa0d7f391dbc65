/*
 * Stand-in for a camera-stack class under its decompiled name: a session's current output, its
 * config and a pending operation that can be cancelled (TaskRunnable's default kind).
 */
package unnamed;

import android.os.CancellationSignal;

public final class Session {
    public SurfaceOutput output;
    public Object outputConfig;
    public CancellationSignal pendingOperation;
}
