/*
 * Drags the overlay bubble and turns a tap into opening the app. lastX/lastY hold the last raw
 * touch position; once the finger has travelled more than the touch slop (distance), moved is set
 * and each MOVE shifts the window by its delta through the service's WindowManager. An UP after a
 * DOWN without such a move is a tap and starts MainActivity in a new task.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.openmatch.pc.MainActivity;
import app.openmatch.pc.OverlayService;

public final class BubbleTouchListener implements View.OnTouchListener {
    public final IntRef lastX;
    public final IntRef lastY;
    /** The finger has gone beyond the touch slop, so this touch is a drag. */
    public final BoolRef moved;
    public final WindowManager.LayoutParams lp;
    /** A DOWN started this touch. */
    public final BoolRef downSeen;
    /** Path length of this touch in pixels. */
    public final FloatRef distance;
    public final OverlayService service;

    public BubbleTouchListener(IntRef lastX, IntRef lastY, BoolRef moved, WindowManager.LayoutParams lp,
                               BoolRef downSeen, FloatRef distance, OverlayService service) {
        this.lastX = lastX;
        this.lastY = lastY;
        this.moved = moved;
        this.lp = lp;
        this.downSeen = downSeen;
        this.distance = distance;
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX.element = x;
                lastY.element = y;
                moved.element = false;
                distance.element = 0f;
                downSeen.element = true;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!downSeen.element) return false;
                int dx = x - lastX.element;
                int dy = y - lastY.element;
                lastX.element = x;
                lastY.element = y;
                distance.element += (float) Math.hypot(dx, dy);
                // Movement within the slop is taken up by it, so a shaky tap leaves the bubble in place.
                if (!moved.element) {
                    if (distance.element <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) return true;
                    moved.element = true;
                }
                lp.x += dx;
                lp.y += dy;
                ((WindowManager) service.windowManagerHolder.get()).updateViewLayout(v, lp);
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (downSeen.element && !moved.element) {
                    Log.i("OverlayService", "bubble tapped -> open app");
                    service.startActivity(new Intent(service, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                downSeen.element = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downSeen.element = false;
                return true;
            default:
                return false;
        }
    }
}
