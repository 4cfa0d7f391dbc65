/*
 * Provides a static helper that joins its string arguments with slashes and returns at once when
 * given none.
 */
package app.openmatch.pc;

import android.text.TextUtils;

@SuppressWarnings("unused")
public final class Logger$Companion {
    // 以 "/" 拼接各段，拼接结果未被使用
    public static void joinPath(String... strings) {
        if (strings.length == 0) return;
        TextUtils.join("/", strings);
    }
}
