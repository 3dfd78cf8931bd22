/*
 * Holds an animator's start delay, duration, interpolator and repeat settings, copies them onto
 * any Animator through applyTo and reads them back from a ValueAnimator through fromAnimator. A
 * null interpolator stands for AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR in applyTo,
 * equals, hashCode and toString alike, so a config with no interpolator and one holding an
 * instance of that class behave the same. Two nested holders sit alongside: index constants and
 * attribute arrays for font-family styling with a small anchor record, and view id aliases with a
 * small transform record.
 */
package app.core;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

// Timing settings (delay, duration, interpolator, repeat) that can be applied to an animator.
public final class AnimatorConfig {
    /**
     * Repeat settings are private: only the constructors and fromAnimator set them, and they reach
     * an animator only when applyTo receives a ValueAnimator.
     */
    private int repeatCount;
    private int repeatMode;
    public TimeInterpolator interpolator;
    public long startDelay;
    public long duration;

    /**
     * Leaves every field at its Java default, so delay, duration, repeat count and repeat mode are
     * all 0 and the interpolator is null, unlike the other constructors, which set repeat mode 1
     * and a nonzero duration.
     */
    public AnimatorConfig() {
    }

    /**
     * Called only from fromAnimator; the defaults written first are all overwritten by the
     * arguments or, for the repeat fields, by fromAnimator right after construction.
     */
    private AnimatorConfig(long startDelay, long duration, TimeInterpolator timeInterpolator) {
        this.startDelay = 0;
        this.duration = 300;
        this.interpolator = null;
        this.repeatCount = 0;
        this.repeatMode = 1;
        this.startDelay = startDelay;
        this.duration = duration;
        this.interpolator = timeInterpolator;
    }

    /**
     * Takes only a delay and always fixes the duration at 150, leaving the interpolator null so
     * applyTo falls back to the default one; for example new AnimatorConfig(50) yields delay 50,
     * duration 150 and no repeats.
     */
    public AnimatorConfig(long startDelay) {
        this.startDelay = 0;
        this.duration = 300;
        this.interpolator = null;
        this.repeatCount = 0;
        this.repeatMode = 1;
        this.startDelay = startDelay;
        this.duration = 150;
    }

    public final void applyTo(Animator animator) {
        animator.setStartDelay(this.startDelay);
        animator.setDuration(this.duration);
        TimeInterpolator timeInterpolator = this.interpolator;
        if (timeInterpolator == null) {
            timeInterpolator = AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR;
        }
        animator.setInterpolator(timeInterpolator);
        // Repeat count and mode exist only on ValueAnimator, so other Animator types such as an
        // AnimatorSet receive just delay, duration and interpolator.
        if (animator instanceof ValueAnimator) {
            ((ValueAnimator) animator).setRepeatCount(this.repeatCount);
            ((ValueAnimator) animator).setRepeatMode(this.repeatMode);
        }
    }

    public static AnimatorConfig fromAnimator(ValueAnimator valueAnimator) {
        // AccelerateDecelerateInterpolator and null both map to the default interpolator,
        // AccelerateInterpolator and DecelerateInterpolator map to their shared instances, and any
        // other interpolator is kept as the same object.
        TimeInterpolator interpolator = valueAnimator.getInterpolator();
        // standard interpolators are replaced by the shared instances
        TimeInterpolator mappedInterpolator = !(interpolator instanceof AccelerateDecelerateInterpolator) && interpolator != null ? interpolator instanceof AccelerateInterpolator ? AnimationHelper.Interpolators.ACCELERATE_INTERPOLATOR : interpolator instanceof DecelerateInterpolator ? AnimationHelper.Interpolators.DECELERATE_INTERPOLATOR : interpolator : AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR;
        AnimatorConfig animatorConfig = new AnimatorConfig(valueAnimator.getStartDelay(), valueAnimator.getDuration(), mappedInterpolator);
        // The constructor has no repeat parameters, so the repeat values are copied after it
        // returns.
        animatorConfig.repeatCount = valueAnimator.getRepeatCount();
        animatorConfig.repeatMode = valueAnimator.getRepeatMode();
        return animatorConfig;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean sameInterpolator = false;
        if (obj != null && getClass() == obj.getClass()) {
            AnimatorConfig animatorConfig = (AnimatorConfig) obj;
            if (this.startDelay != animatorConfig.startDelay) {
                return false;
            }
            if (this.duration != animatorConfig.duration) {
                return false;
            }
            if (this.repeatCount != animatorConfig.repeatCount) {
                return false;
            }
            if (this.repeatMode != animatorConfig.repeatMode) {
                return false;
            }
            TimeInterpolator timeInterpolator = this.interpolator;
            if (timeInterpolator == null) {
                timeInterpolator = AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR;
            }
            // Interpolators are compared by class only, after mapping null to the default, so two
            // configs whose interpolators share a class but were built with different settings
            // count as equal.
            Class cls = timeInterpolator.getClass();
            TimeInterpolator timeInterpolator2 = animatorConfig.interpolator;
            if (timeInterpolator2 == null) {
                timeInterpolator2 = AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR;
            }
            if (cls.equals(timeInterpolator2.getClass())) {
                sameInterpolator = true;
            }
            return sameInterpolator;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        TimeInterpolator timeInterpolator = this.interpolator;
        if (timeInterpolator == null) {
            timeInterpolator = AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR;
        }
        // Combines the same fields equals checks, each long folded into an int by xor of its high
        // and low halves and the interpolator adding only its class hash, so equal configs always
        // hash alike; for delay 0, duration 300, repeat count 0 and mode 1 the value is ((300 * 31
        // + classHash) * 31 + 0) * 31 + 1, with int overflow allowed.
        return (((((((((int) (this.startDelay ^ (this.startDelay >>> 32))) * 31) + ((int) (this.duration ^ (this.duration >>> 32)))) * 31) + timeInterpolator.getClass().hashCode()) * 31) + this.repeatCount) * 31) + this.repeatMode;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The text starts and ends with a newline and includes the identity hash in hex, so two
        // equal configs still print differently.
        sb.append('\n');
        Class cls = getClass();
        sb.append(cls.getName());
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" delay: ");
        sb.append(this.startDelay);
        sb.append(" duration: ");
        sb.append(this.duration);
        sb.append(" interpolator: ");
        TimeInterpolator timeInterpolator = this.interpolator;
        if (timeInterpolator == null) {
            timeInterpolator = AnimationHelper.Interpolators.DEFAULT_INTERPOLATOR;
        }
        sb.append(timeInterpolator.getClass());
        sb.append(" repeatCount: ");
        sb.append(this.repeatCount);
        sb.append(" repeatMode: ");
        sb.append(this.repeatMode);
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Pairs each attribute array with index constants: FontFamilyFont_android_fontWeight is 1, the
     * position of android.R.attr.fontWeight in FontFamilyFont, and the FontFamily_ constants 0 to
     * 5 index the six entries of FontFamily, so reordering an array requires renumbering its
     * constants.
     */
    public static final class FontFamilyStyleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130903266, 2130903267, 2130903268, 2130903269, 2130903270, 2130903271};
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 2130903264, 2130903272, 2130903273, 2130903274, 2130903555};
        public boolean attached;
        public View anchor;
        public int state;

        public FontFamilyStyleable() {
        }

        /**
         * Starts detached with state 0 and keeps the widget as the anchor; the cast throws
         * ClassCastException unless the widget is also a View.
         */
        public FontFamilyStyleable(ExpandableWidget widget) {
            this.attached = false;
            this.state = 0;
            this.anchor = (View) widget;
        }
    }

    /**
     * Republishes view ids under the same names, most by reference to the generated R.id class and
     * three as fixed numbers, next to an unrelated rotation, gravity and scale record.
     */
    public static final class IdResources {
        public static final int action_container = com.telteno.key.R.id.action_container;
        public static final int action_divider = com.telteno.key.R.id.action_divider;
        public static final int action_image = com.telteno.key.R.id.action_image;
        public static final int action_text = com.telteno.key.R.id.action_text;
        public static final int actions = com.telteno.key.R.id.actions;
        public static final int async = com.telteno.key.R.id.async;
        public static final int blocking = com.telteno.key.R.id.blocking;
        public static final int chronometer = com.telteno.key.R.id.chronometer;
        public static final int forever = com.telteno.key.R.id.forever;
        public static final int icon = com.telteno.key.R.id.icon;
        public static final int icon_group = com.telteno.key.R.id.icon_group;
        public static final int info = com.telteno.key.R.id.info;
        public static final int italic = com.telteno.key.R.id.italic;
        public static final int line1 = com.telteno.key.R.id.line1;
        public static final int line3 = com.telteno.key.R.id.line3;
        public static final int normal = com.telteno.key.R.id.normal;
        public static final int notification_background = com.telteno.key.R.id.notification_background;
        public static final int notification_main_column = com.telteno.key.R.id.notification_main_column;
        public static final int notification_main_column_container = com.telteno.key.R.id.notification_main_column_container;
        public static final int right_icon = com.telteno.key.R.id.right_icon;
        public static final int right_side = com.telteno.key.R.id.right_side;
        public static final int tag_transition_group = 2131231200;
        public static final int tag_unhandled_key_event_manager = 2131231201;
        public static final int tag_unhandled_key_listeners = 2131231202;
        public static final int text = com.telteno.key.R.id.text;
        public static final int text2 = com.telteno.key.R.id.text2;
        public static final int time = com.telteno.key.R.id.time;
        public static final int title = com.telteno.key.R.id.title;
        public float rotation;
        public int gravity;
        public float scale;

        public IdResources() {
        }

        /**
         * The byte argument is ignored; this constructor sets gravity 17 and zero rotation and
         * scale, while the no-argument one leaves gravity at 0.
         */
        public IdResources(byte b) {
            this.gravity = 17;
            this.rotation = 0.0F;
            this.scale = 0.0F;
        }
    }
}
