// Stand-in for the design library's AnimationUtils: the material motion interpolators.
package app.core;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

public final class AnimationHelper {
    private AnimationHelper() {
    }

    public static final class Interpolators {
        /** Fast out, slow in. */
        public static final TimeInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
        /** Fast out, linear in. */
        public static final TimeInterpolator ACCELERATE_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 1f, 1f);
        /** Linear out, slow in. */
        public static final TimeInterpolator DECELERATE_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);

        private Interpolators() {
        }
    }
}
