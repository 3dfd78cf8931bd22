// Stand-in for the support library's ActivityOptionsCompat over android.app.ActivityOptions.
package app.core;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {
    private final ActivityOptions options;

    private ActivityOptionsCompat(ActivityOptions options) {
        this.options = options;
    }

    public static ActivityOptionsCompat makeScaleUpAnimation(View source, int startX, int startY, int width, int height) {
        return new ActivityOptionsCompat(ActivityOptions.makeScaleUpAnimation(source, startX, startY, width, height));
    }

    /** Shared-element transition of the view under the given transition name. */
    public static ActivityOptionsCompat makeSceneTransition(Activity activity, View sharedElement, String name) {
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, name));
    }

    /**
     * The activity is ignored; the support library's makeBasic takes no argument.
     */
    public static ActivityOptionsCompat makeBasic(Activity activity) {
        return new ActivityOptionsCompat(ActivityOptions.makeBasic());
    }

    public Bundle toBundle() {
        return options.toBundle();
    }
}
