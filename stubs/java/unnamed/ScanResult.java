/*
 * Stand-in for the camera device behind the camera library's provider handle: its frames come from
 * the image file named by the system property "openmatch.camera.image", read with ImageIO into
 * luminance (Y plane) bytes. No file or an unreadable one gives no frame.
 */
package unnamed;

import android.util.Size;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class ScanResult {
    public static final String IMAGE_PROPERTY = "openmatch.camera.image";

    public static final Size PREVIEW_SIZE = new Size(640, 480);

    public volatile boolean open;

    // Size of the last frame read.
    public int width;

    public int height;

    // Opens the camera, which asks for a preview surface.
    public SurfaceRequest open() {
        open = true;
        return new SurfaceRequest(PREVIEW_SIZE);
    }

    public void close() {
        open = false;
    }

    // One frame's luminance plane (width x height), or null when closed or there is no readable image.
    public byte[] readFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (!open || path == null) {
            return null;
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        byte[] y = new byte[w * h];
        for (int i = 0; i < y.length; i++) {
            int p = rgb[i];
            y[i] = (byte) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
        }
        width = w;
        height = h;
        return y;
    }
}
