// Stand-in for the design library's FloatingActionButtonImpl: the base of a round button's
// background (shape, tint, border, ripple) and its elevation per view state; the subclass
// (ShadowButtonBackground) builds them for its API level.
package app.core;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public abstract class FloatingActionButtonImpl {
    final int[] pressedState = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    final int[] focusedState = {android.R.attr.state_focused, android.R.attr.state_enabled};
    final int[] hoveredState = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    /** Hovered and focused at once. */
    final int[] hoveredFocusedState = {android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled};
    final int[] restingState = {android.R.attr.state_enabled};
    final int[] defaultState = {};
    final TimeInterpolator interpolator = new AccelerateInterpolator();

    final View view;
    final ShadowViewDelegate shadowViewDelegate;
    Drawable tintedDrawable;
    Drawable borderDrawable;
    Drawable rippleDrawable;
    Drawable backgroundDrawable;
    float elevation;
    float focusedTranslationZ;
    float pressedTranslationZ;

    public FloatingActionButtonImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
    }

    public abstract float getElevation();

    abstract void applyBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, ColorStateList rippleColor, int strokeWidth);

    abstract CircularBorderDrawable newCircularDrawable();

    abstract GradientDrawable createBackgroundDrawable();

    abstract void getShadowPadding(Rect shadow);

    abstract void onCompatPadding();

    abstract void setElevationStates(float elevation, float focusedTranslationZ, float pressedTranslationZ);

    abstract void updateShadow();

    abstract void setShadowRect(Rect bounds);

    abstract boolean isCompatPadding();

    abstract void updateElevation(int[] states);

    /** The ripple takes the tint. */
    void setBackgroundTint(ColorStateList tint) {
        // Only the ripple is tinted here, whereas the library applies the tint to the shape and
        // border drawables.
        if (rippleDrawable != null) {
            DrawableCompat.setTintList(rippleDrawable, RippleColors.sanitize(tint));
        }
    }

    /** The button's shape: a white oval, to be tinted. */
    GradientDrawable getBackgroundDrawable() {
        GradientDrawable drawable = createBackgroundDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    /** The border: the circular border drawable stroked at the given width in the tint. */
    Drawable createBorderDrawable(int strokeWidth, ColorStateList tint) {
        // This strokes a single colour, the tint, whereas the library's border draws gradient edge
        // colours.
        CircularBorderDrawable border = newCircularDrawable();
        border.setStroke(strokeWidth, tint);
        return border;
    }

    /** Recomputes the shadow padding and applies it. */
    void refreshShadow() {
        Rect shadow = new Rect();
        getShadowPadding(shadow);
        setShadowRect(shadow);
    }
}
