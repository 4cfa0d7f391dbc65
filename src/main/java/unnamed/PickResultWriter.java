/*
 * Finishes a system-picker round off the main thread: for a save (6104) it copies the prepared file
 * to the picked Uri, for an open (6105) it copies the picked Uri's bytes into the file. The outcome
 * goes to MainActivity.pickResultJson, which nativePickStatus returns.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import app.openmatch.pc.MainActivity;
import app.openmatch.pc.MainActivity$Companion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public final class PickResultWriter implements Runnable {
    public final int requestCode;
    public final MainActivity activity;
    public final Uri uri;
    public final File file;

    public PickResultWriter(int requestCode, MainActivity activity, Uri uri, File file) {
        this.requestCode = requestCode;
        this.activity = activity;
        this.uri = uri;
        this.file = file;
    }

    @Override
    public final void run() {
        boolean save = requestCode == 6104;
        try {
            if (save) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                    StreamCopy.copy(in, out);
                }
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    StreamCopy.copy(in, out);
                }
            }
            MainActivity.pickResultJson = new JSONObject().put("status", "ok")
                    .put("path", file.getPath()).put("bytes", file.length()).toString();
            Log.i("MainActivity", "pick " + (save ? "save" : "open") + " done: " + file.length() + " bytes");
        } catch (Exception e) {
            Log.e("MainActivity", "pick " + (save ? "save" : "open") + " copy failed", e);
            MainActivity.pickResultJson = MainActivity$Companion.errorJson(String.valueOf(e.getMessage()));
        }
    }
}
