// Stand-in for the support library's ViewCompat.postOnAnimation helpers.
package app.core;

import android.view.View;

public final class ViewRunnables {
    private ViewRunnables() {
    }

    public static void post(View view, Runnable action) {
        // ViewCompat falls back to a frame-delayed post before API 16, while this stub calls
        // postOnAnimation directly.
        view.postOnAnimation(action);
    }

    public static void postDelayed(View view, Runnable action, long delayMillis) {
        view.postOnAnimationDelayed(action, delayMillis);
    }
}
