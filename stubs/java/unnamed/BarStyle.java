/*
 * Stand-in for androidx.activity SystemBarStyle (auto style: a scrim per light/dark) under a
 * decompiled name.
 */
package unnamed;

public final class BarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final DarkModeDetector detector;

    public BarStyle(int lightScrim, int darkScrim, DarkModeDetector detector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detector = detector;
    }

    public int getScrim(boolean isDark) {
        return isDark ? darkScrim : lightScrim;
    }
}
