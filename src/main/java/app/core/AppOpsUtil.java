/*
 * Wraps two AppOpsManager calls behind an Android M API-level check, so code running on older
 * releases gets a fixed fallback instead of reaching calls those releases lack.
 */
package app.core;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

    public final class AppOpsUtil {

        public static String getAppOpForPermission(String permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return AppOpsManager.permissionToOp(permission);
            } else {
                // Before M there is no permission-to-op mapping, so callers must handle a null op.
                return null;
            }
        }
        public static int checkProxyOp(Context context, String op, String packageName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return  context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
            } else {
                // The pre-M fallback reports MODE_IGNORED rather than MODE_ALLOWED.
                return AppOpsManager.MODE_IGNORED;
            }
        }
    }
