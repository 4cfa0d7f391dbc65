/*
 * The window-insets listener MainActivity installs on its content view: each dispatch goes to
 * MainActivity.applyInsets, which pads the view by the bar and cutout insets.
 */
package unnamed;

import android.view.View;

import app.openmatch.pc.MainActivity;

public final class InsetsCallback {
    public final MainActivity activity;
    public final byte kind;

    public InsetsCallback(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        return MainActivity.applyInsets(activity, view, insets);
    }
}
