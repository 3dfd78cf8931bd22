package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Screen transitions: start with options, finish after the exit transition, up navigation.
 */
public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    public static void navigate(Activity activity, Intent intent, Bundle options) {
        startActivity(activity, intent, options);
    }

    public static void startWithOptions(Activity activity, Intent intent, Bundle options) {
        startActivity(activity, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void startActivity(Activity activity, Intent intent, int requestCode, Bundle options) {
        startActivityForResult(activity, intent, requestCode, options);
    }

    public static void navigateForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        startActivityForResult(activity, intent, requestCode, options);
    }

    public static void finishAfterTransition(Activity activity) {
        activity.finishAfterTransition();
    }

    public static void finish(Activity activity) {
        finishAfterTransition(activity);
    }

    public static void close(Activity activity) {
        finishAfterTransition(activity);
    }

    public static void navigateBack(Activity activity) {
        finishAfterTransition(activity);
    }

    public static void finishWithTransition(Activity activity) {
        finishAfterTransition(activity);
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
