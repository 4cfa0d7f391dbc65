/*
 * Stand-in for an androidx.core font callback under its decompiled name: receives a loaded
 * Typeface (TaskRunnable kind 22).
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceHolder {
    public Typeface typeface;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
