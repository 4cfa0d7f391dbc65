/*
 * Runs one of many small deferred jobs chosen by a byte code, so a single Runnable type can be
 * posted to executors or handlers for audio capture, camera session bookkeeping, surface setup and
 * teardown, frame delivery and UI callbacks. The constructor stores two untyped operands and the
 * code. run() switches on the code and casts primary and secondary to the types that branch
 * expects, so whoever builds a task must pair each code with matching operand types or run() fails
 * with ClassCastException. Instances hold nothing beyond these three final fields, and each branch
 * does one job and returns.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioRecord;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.webkit.WebView;

import app.openmatch.pc.CallAudio;
import app.openmatch.pc.RustWebViewClient;
import app.openmatch.pc.ScannerActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The fields are public and final, so a task's operands are fixed once it is built and can be read
 * by the code that posts it.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Codes 0 to 25 have their own cases, and any other value falls
     * to the default branch, which expects a Session and a SurfaceOutput.
     */
    public final byte kind;
    public final Object primary;
    public final Object secondary;

    public TaskRunnable(Object primary, Object secondary, byte kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Request req = (Request) primary;
                EventSink dispatcher = (EventSink) secondary;
                dispatcher.dispatch(req);
                return;
            }
            case 1: {
                Tx tx = (Tx) primary;
                Runnable inner = (Runnable) secondary;
                // finish() runs even when the wrapped job throws, so the Tx is finished on every
                // path; the exception still propagates after it.
                try {
                    inner.run();
                } finally {
                    tx.finish();
                }
                return;
            }
            case 2: {
                AudioCapture capture = (AudioCapture) primary;
                byte[] buf = (byte[]) secondary;
                // The shared capturing flag is checked once per buffer, so after it is cleared the
                // loop ends only when the read in progress returns.
                while (CallAudio.capturing.get()) {
                    int read;
                    try {
                        // A read that throws is turned into -1, so the branch below logs it and
                        // stops the thread instead of letting the exception escape run().
                        read = ((AudioRecord) capture.value).read(buf, 0, buf.length);
                    } catch (Exception e) {
                        Log.w("CallAudio", "capture read failed", e);
                        read = -1;
                    }
                    // A zero-byte read neither queues nor stops, and the loop simply tries again.
                    // Each successful read adds 1 to capturedFrames; droppedFrames counts the
                    // queued chunks dropped below to make room.
                    if (read > 0) {
                        CallAudio.capturedFrames.incrementAndGet();
                        // A new chunk is queued rather than buf itself, because buf is overwritten
                        // by the next read.
                        byte[] chunk = ByteArrays.copyOfRange(0, buf, read);
                        // Drop the oldest chunks until the new one fits.
                        while (!CallAudio.pendingAudio.offer(chunk)) {
                            if (CallAudio.pendingAudio.poll() != null) CallAudio.droppedFrames.incrementAndGet();
                        }
                    } else if (read < 0) {
                        // A negative count ends capture for good. The log line after the loop
                        // marks the thread's exit both on this path and when the flag is cleared.
                        Log.w("CallAudio", "capture read error code=" + read + ", thread stop");
                        break;
                    }
                }
                Log.i("CallAudio", "capture thread done");
                return;
            }
            case 3: {
                CameraSession session = (CameraSession) primary;
                SessionListener listener = (SessionListener) secondary;
                // Removing the listener from both the set and the map keeps the registry's two
                // views in step. Removing a listener that is absent leaves both unchanged.
                ListenerRegistry reg = session.listenerRegistry;
                reg.listeners.remove(listener);
                reg.listenerMap.remove(listener);
                return;
            }
            case 4: {
                CameraSession session = (CameraSession) primary;
                ResultHolder resultHolder = (ResultHolder) secondary;
                // Registers a waiter that holds the update id read at this moment and a fresh
                // holder. The holder's future is then propagated into the caller's resultHolder on
                // the default executor.
                long expectedId = session.sessionUpdateId();
                ResultHolder holder = new ResultHolder();
                holder.completer = new Completer();
                ResultFuture resultFuture = new ResultFuture(holder);
                holder.future = resultFuture;
                holder.tag = SessionUpdate.class;
                try {
                    session.addWaiter(new SessionUpdateWaiter(expectedId, holder));
                    // The tag becomes a descriptive string only after addWaiter succeeds. If
                    // addWaiter throws, the future fails with that exception and the tag stays the
                    // class.
                    holder.tag = "waitForSessionUpdateId:" + expectedId;
                } catch (Exception e) {
                    resultFuture.setException(e);
                }
                Futures.propagate(true, resultFuture, resultHolder, Executors2.defaultExecutor());
                return;
            }
            case 5: {
                PendingCaptures captures = (PendingCaptures) primary;
                TotalCaptureResult result = (TotalCaptureResult) secondary;
                // Completed captures are gathered first and removed after the loop, because
                // removing from the HashSet while iterating over it would throw
                // ConcurrentModificationException.
                HashSet completed = new HashSet();
                HashSet collection = captures.pending;
                for (PendingCapture pc : (HashSet<PendingCapture>) collection) {
                    if (pc.onCaptureResult(result)) {
                        completed.add(pc);
                    }
                }
                if (!completed.isEmpty()) {
                    collection.removeAll(completed);
                }
                return;
            }
            case 6: {
                Dispatcher dispatcher = (Dispatcher) primary;
                DispatchEvent event = (DispatchEvent) secondary;
                dispatcher.handle(event);
                return;
            }
            case 7: {
                Surface surface = (Surface) primary;
                SurfaceTexture surfaceTexture = (SurfaceTexture) secondary;
                // Releases the Surface before the SurfaceTexture it was built over.
                surface.release();
                surfaceTexture.release();
                return;
            }
            case 8: {
                Camera2Controller camera2Controller = (Camera2Controller) primary;
                ResultHolder holder = (ResultHolder) secondary;
                CameraConfig cameraConfig = camera2Controller.cameraConfig;
                // Without a config there is no id to look up, so the holder is set to false rather
                // than left unset.
                if (cameraConfig == null) {
                    holder.set(Boolean.FALSE);
                    return;
                }
                String id = Camera2Controller.configId(cameraConfig);
                holder.set(camera2Controller.useCaseTracker.isAttached(id));
                return;
            }
            case 9: {
                Camera2Controller controller = (Camera2Controller) primary;
                String str = (String) secondary;
                controller.debugLog("Use case " + str + " INACTIVE", null);
                // A use case that goes inactive keeps its entry while it is still attached, and
                // the entry is dropped only when it is neither active nor attached. The
                // state-change hook runs even if str was never tracked.
                LinkedHashMap<String, UseCaseState> m = controller.useCaseTracker.states;
                if (m.containsKey(str)) {
                    UseCaseState useCaseState = m.get(str);
                    useCaseState.active = false;
                    if (!useCaseState.attached) {
                        m.remove(str);
                    }
                }
                controller.onUseCaseStateChanged();
                return;
            }
            case 10: {
                BackInvokerSupport.addObserverForBackInvoker((BackHost) primary, (BackDispatcher) secondary);
                return;
            }
            case 11: {
                SurfaceSession surfaceSession = (SurfaceSession) primary;
                SurfaceRequest surfaceRequest = (SurfaceRequest) secondary;
                // Gets a surface for the request from the device, registers it with the stream
                // config and stores it per request. The callback here is built with tag 1, while
                // case 15 builds the same callback with tag 2 for the secondary session.
                Surface f = surfaceRequest.obtainSurface(surfaceSession.device, new SurfaceCallback(surfaceSession, surfaceRequest, (byte) 1));
                surfaceSession.streamConfig.addSurface(f);
                surfaceSession.surfaces.put(surfaceRequest, f);
                return;
            }
            case 12: {
                SurfaceSession surfaceSession = (SurfaceSession) primary;
                SurfaceOutput surfaceOutput = (SurfaceOutput) secondary;
                surfaceSession.outputCount++;
                StreamConfig streamConfig = surfaceSession.streamConfig;
                // These two checks require an initialized config and its GL thread before any
                // SurfaceTexture is created from the config's texture id.
                Preconditions.checkFlag(streamConfig.initialized, true);
                Preconditions.checkThread(streamConfig.glThread);
                SurfaceTexture texture = new SurfaceTexture(streamConfig.textureId);
                Size size = surfaceOutput.size;
                // The buffer size follows the requested output size, so a 1280x720 output gets
                // 1280x720 buffers.
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(texture);
                CameraDevice cameraDevice = surfaceSession.device;
                SurfaceListener surfaceListener = new SurfaceListener(surfaceSession, surfaceOutput, (byte) 2);
                surfaceOutput.addCloseListener(cameraDevice, surfaceListener);
                FrameListener frameListener = new FrameListener(surfaceSession, surfaceOutput, texture, surface);
                surfaceOutput.attachSurface(surface, cameraDevice, frameListener);
                // New frames on the texture are reported to the session on its handler's thread.
                texture.setOnFrameAvailableListener(surfaceSession, surfaceSession.handler);
                return;
            }
            case 13: {
                DeferrableSurface deferrableSurface = (DeferrableSurface) primary;
                String stackTrace = (String) secondary;
                try {
                    // Blocks until the termination future completes. On success the active count
                    // drops by one and is traced together with the total count.
                    deferrableSurface.terminationFuture.get();
                    deferrableSurface.trace(DeferrableSurface.activeCount.decrementAndGet(), DeferrableSurface.totalCount.get(), "Surface terminated");
                    return;
                } catch (Exception exception) {
                    // A failed future is logged with the stack text in stackTrace, then rethrown
                    // as IllegalArgumentException carrying the closed flag and use count, which
                    // are read under the surface's lock.
                    Logger.error("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
                    synchronized (deferrableSurface.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, deferrableSurface.closed, deferrableSurface.useCount), exception);
                    }
                }
            }
            case 14: {
                SecondarySurfaceSession session = (SecondarySurfaceSession) primary;
                SurfaceOutput output = (SurfaceOutput) secondary;
                session.outputCount++;
                SecondaryStreamConfig config = session.streamConfig;
                boolean isGrayscale = output.grayscale;
                Size size = output.size;
                Preconditions.checkFlag(config.initialized, true);
                Preconditions.checkThread(config.glThread);
                // Grayscale outputs render into the grayscale texture id and others into the color
                // one. Only the color texture gets a frame listener; the grayscale texture is just
                // kept on the session.
                int textureId = isGrayscale ? config.grayscaleTextureId : config.colorTextureId;
                SurfaceTexture texture = new SurfaceTexture(textureId);
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(texture);
                CameraDevice device = session.device;
                SecondarySurfaceCallback callback = new SecondarySurfaceCallback(session, texture, surface);
                output.attachSurface(surface, device, callback);
                if (isGrayscale) {
                    session.grayscaleTexture = texture;
                } else {
                    session.colorTexture = texture;
                    texture.setOnFrameAvailableListener(session, session.handler);
                }
                return;
            }
            case 15: {
                SecondarySurfaceSession session = (SecondarySurfaceSession) primary;
                SurfaceRequest request = (SurfaceRequest) secondary;
                Surface surface = request.obtainSurface(session.device, new SurfaceCallback(session, request, (byte) 2));
                session.streamConfig.addSurface(surface);
                session.surfaces.put(request, surface);
                return;
            }
            case 16: {
                ResourceHolder resource = (ResourceHolder) primary;
                ResourceHolder optional = (ResourceHolder) secondary;
                resource.release();
                // The second resource is optional, while the first is always released and must be
                // non-null.
                if (optional != null) {
                    optional.release();
                }
                return;
            }
            case 17: {
                FramePipeline pipeline = (FramePipeline) primary;
                Frame frame = (Frame) secondary;
                ((FrameSink) pipeline.sink).submit(frame);
                return;
            }
            case 18: {
                Frame frame = (Frame) primary;
                FrameInfo frameInfo = (FrameInfo) secondary;
                // Results reach the listener only while the frame is active. getClass() throws
                // NullPointerException on a null frameInfo before the listener is called.
                if (frame.active.get()) {
                    frameInfo.getClass();
                    frame.listener.notifyResult(frameInfo.hasError);
                }
                return;
            }
            case 19: {
                PendingRequest pendingRequest = (PendingRequest) primary;
                EventSink bus = (EventSink) secondary;
                bus.dispatch(pendingRequest);
                return;
            }
            case 20: {
                Processor processor = (Processor) primary;
                SurfaceOutput surfaceOutput = (SurfaceOutput) secondary;
                processor.onOutput(surfaceOutput);
                return;
            }
            case 21: {
                Stage stage = (Stage) primary;
                SurfaceOutput output = (SurfaceOutput) secondary;
                Controller controller = (Controller) stage.controller;
                controller.surfaceProcessor.onOutput(output);
                return;
            }
            case 22: {
                ((TypefaceHolder) primary).setTypeface((Typeface) secondary);
                return;
            }
            case 23: {
                RustWebViewClient.dispatchToWebView((WebView) primary, (String) secondary);
                return;
            }
            case 24: {
                ScanResult sr = (ScanResult) primary;
                ScannerActivity sa = (ScannerActivity) secondary;
                ScannerActivity.bindCamera(sr, sa);
                return;
            }
            case 25: {
                SurfaceRequest surfaceRequest = (SurfaceRequest) primary;
                AtomicReference ref = (AtomicReference) secondary;
                // The consumer is read from the reference when the task runs, not when it is
                // built, so a consumer swapped in between the two receives the event.
                ScanEventConsumer consumer = (ScanEventConsumer) ref.get();
                ScanEvent event = new ScanEvent(surfaceRequest);
                consumer.accept(event);
                return;
            }
            default: {
                // Clears the session's output and config only when the given output is the one the
                // session holds, so a callback for an earlier output leaves the current one alone.
                // Any pending operation is cancelled in either case.
                Session session = (Session) primary;
                SurfaceOutput output = (SurfaceOutput) secondary;
                if (session.output != null) {
                    SurfaceOutput sessionOutput = session.output;
                    if (sessionOutput == output) {
                        session.output = null;
                        session.outputConfig = null;
                    }
                }
                if (session.pendingOperation != null) {
                    session.pendingOperation.cancel();
                    session.pendingOperation = null;
                }
                return;
            }
        }
    }
}
