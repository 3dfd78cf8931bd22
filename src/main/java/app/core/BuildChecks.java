/*
 * Holds a flag that is true on Android 8.1 (O_MR1) or later.
 */
package app.core;

import android.os.Build;

public interface BuildChecks {
    boolean IS_O_MR1_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
}
