/*
 * Static helpers only; the private constructor prevents instances.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small platform helpers.
 */
public final class Utility {
    private Utility() {
    }

    /** Whether a package with the given name is installed on the device. */
    public static Boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic information only. A missing package throws
            // NameNotFoundException, which reads as false; package visibility rules on newer
            // Android versions can also hide installed packages.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
