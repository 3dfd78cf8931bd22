// Stand-in for the device camera: there is no camera here, so the scanner sees the picture that a
// run puts in front of it (nothing until then).
package app.core;

import android.graphics.Bitmap;

public final class CameraPreview {
    /**
     * Every capture returns this same picture until show replaces it, unlike a live camera's
     * changing frames.
     */
    private static Bitmap picture;

    /** Puts a picture in front of the camera. */
    public static void show(Bitmap bitmap) {
        picture = bitmap;
    }

    /** The frame the camera sees, null when nothing is in front of it. */
    static Bitmap capture() {
        return picture;
    }
}
