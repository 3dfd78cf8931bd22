/*
 * Holds a Camera together with its orientation as a plain mutable pair. It also offers a static
 * helper that looks up a package's first install time through PackageManager and reflection.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.Date;

public final class CameraHolder {
    /**
     * Leaves camera null and orientation 0 until the public fields are assigned.
     */
    public CameraHolder() {
        super();
    }
    /**
     * Rejects a null camera at once with NullPointerException, so a holder built this way always
     * starts with a camera.
     */
    public CameraHolder(Camera camera, int orientation) {
        super();
        if (camera == null) throw new NullPointerException("Camera cannot be null");
        this.camera = camera;
        this.orientation = orientation;
    }
    public Camera camera;
    public int orientation;


    /** Reads the package's first install time via reflection; returns null on any failure. */
    public static Date getInstallTime(PackageManager pm, String packageName) {
        try {
            PackageInfo pi = null;
            pi = pm.getPackageInfo(packageName, 0);

            // The field is looked up by name, so a missing field becomes NoSuchFieldException and
            // a null result rather than a crash.
            final Field firstInstalledTime = PackageInfo.class.getField("firstInstallTime");
            final long timestamp = firstInstalledTime.getLong(pi);
            // The timestamp is milliseconds since the epoch, the unit Date expects.
            return new Date(timestamp);
        } catch (final PackageManager.NameNotFoundException e) {
            // An unknown package returns null just like the reflection failures below, so callers
            // cannot tell these cases apart.
            return null;
        } catch (final IllegalAccessException ignored) {
            return null;
        } catch (final NoSuchFieldException ignored) {
            return null;
        } catch (final IllegalArgumentException ignored) {
            return null;
        } catch (final SecurityException ignored) {
            return null;
        }
    }
}
