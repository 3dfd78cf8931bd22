/*
 * Each static method hands its call straight to the framework Activity method of the same purpose,
 * without the version checks that ActivityCompat makes.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the support library's ActivityCompat: screen transitions (start with options,
 * finish after the exit transition, up navigation) over the framework's Activity calls.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void finishAfterTransition(Activity activity) {
        activity.finishAfterTransition();
    }

    /** Finishes this screen and the ones below it in the task. */
    public static void navigateAway(Activity activity) {
        activity.finishAffinity();
    }

    /** Goes to the manifest's parent screen, or just finishes when there is none. */
    public static void navigateUp(Activity activity) {
        Intent up = activity.getParentActivityIntent();
        if (up == null) {
            activity.finish();
        } else {
            activity.navigateUpTo(up);
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
