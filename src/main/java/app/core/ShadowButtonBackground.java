/*
 * Floating action button background for platforms with native elevation: a tinted shape, an
 * optional border layer and a ripple, with shadows drawn by the view's own elevation and
 * translationZ. applyBackground builds the drawables and hands the ripple to the shadow delegate,
 * and setShadowRect later wraps it in an inset when compat padding is on. On API 21
 * updateElevation sets elevation directly. On later versions setElevationStates installs a
 * StateListAnimator that animates translationZ for the pressed, focused and hovered states.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShadowButtonBackground extends FloatingActionButtonImpl {
    private InsetDrawable insetDrawable;

    public ShadowButtonBackground(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public float getElevation() {
        return view.getElevation();
    }

    @Override
    void applyBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, ColorStateList rippleColor, int strokeWidth) {
        // The tint goes onto the wrapped base drawable; the tint mode is set only when one is
        // given.
        tintedDrawable = DrawableCompat.wrap(getBackgroundDrawable());
        DrawableCompat.setTintList(tintedDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(tintedDrawable, backgroundTintMode);
        }

        Drawable rippleContent;
        if (strokeWidth > 0) {
            this.borderDrawable = createBorderDrawable(strokeWidth, backgroundTint);
            // A LayerDrawable draws its first layer first, so the border sits beneath the tinted
            // fill.
            rippleContent = new LayerDrawable(new Drawable[]{this.borderDrawable, tintedDrawable});
        } else {
            this.borderDrawable = null;
            rippleContent = tintedDrawable;
        }
        // The ripple wraps the content with no mask and becomes the background given to the shadow
        // delegate.
        rippleDrawable = new RippleDrawable(RippleColors.sanitize(rippleColor), rippleContent, null);
        backgroundDrawable = this.rippleDrawable;
        shadowViewDelegate.setCardBackground(this.rippleDrawable);
    }

    @Override
    CircularBorderDrawable newCircularDrawable() {
        return new CircularBorderDrawable.CircularBorderDrawableLollipop();
    }

    @Override
    GradientDrawable createBackgroundDrawable() {
        return new ShadowButtonBackground.StatefulDrawable();
    }

    @Override
    void getShadowPadding(Rect shadow) {
        if (shadowViewDelegate.getUseCompatPadding()) {
            shadowViewDelegate.updatePadding();
            // Padding is the resting elevation plus the pressed lift, rounded up, with 1.5 times
            // that vertically. For example, elevation 6 and pressedTranslationZ 2 give 8 on each
            // side and 12 on top and bottom.
            float elevation = getElevation() + pressedTranslationZ;
            int horizontalPadding = (int) Math.ceil(elevation);
            int verticalPadding = (int) Math.ceil(1.5F * elevation);
            shadow.set(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        } else {
            shadow.set(0, 0, 0, 0);
        }
    }

    @Override
    void onCompatPadding() {
    }

    @Override
    void setBackgroundTint(ColorStateList tint) {
        // Once the ripple background is built, the tint goes to the fill and to the border, if any.
        if (rippleDrawable instanceof RippleDrawable) {
            DrawableCompat.setTintList(tintedDrawable, tint);
            if (borderDrawable != null) {
                DrawableCompat.setTintList(borderDrawable, tint);
            }
        } else {
            super.setBackgroundTint(tint);
        }
    }

    @Override
    void setElevationStates(float elevation, float focusedTranslationZ, float pressedTranslationZ) {
        StateListAnimator stateListAnimator = null;
        // API 21 relies on refreshDrawableState and updateElevation instead of an animator.
        if (Build.VERSION.SDK_INT == 21) {
            view.refreshDrawableState();
        } else {
            stateListAnimator = new StateListAnimator();
            // Pressed uses the pressed lift, while focused, hovered and hovered-focused share the
            // focused lift.
            stateListAnimator.addState(pressedState, createElevationAnimator(elevation, pressedTranslationZ));
            stateListAnimator.addState(focusedState, createElevationAnimator(elevation, focusedTranslationZ));
            stateListAnimator.addState(this.hoveredState, createElevationAnimator(elevation, focusedTranslationZ));
            stateListAnimator.addState(this.hoveredFocusedState, createElevationAnimator(elevation, focusedTranslationZ));

            AnimatorSet set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();

            animatorList.add(ObjectAnimator.ofFloat(view, "elevation", new float[]{elevation}).setDuration(0L));
            // On API 22 to 24 the current translationZ is held for 100 ms before the drop to 0, so
            // returning to rest takes 200 ms there instead of 100 ms.
            if ((Build.VERSION.SDK_INT >= 22) && (Build.VERSION.SDK_INT <= 24)) {
                animatorList.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[]{view.getTranslationZ()}).setDuration(100L));
            }
            animatorList.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[]{0.0F}).setDuration(100L));
            set.playSequentially(animatorList.toArray(new Animator[0]));
            set.setInterpolator(interpolator);
            stateListAnimator.addState(restingState, set);

            // The default state sets both elevation and translationZ to 0.
            stateListAnimator.addState(defaultState, createElevationAnimator(0.0F, 0.0F));
            view.setStateListAnimator(stateListAnimator);
        }
        if (shadowViewDelegate.getUseCompatPadding()) {
            refreshShadow();
        }
    }

    @Override
    void updateShadow() {
        refreshShadow();
    }

    @Override
    void setShadowRect(Rect bounds) {
        if (shadowViewDelegate.getUseCompatPadding()) {
            // A new InsetDrawable is built on each call, so the latest bounds always apply.
            insetDrawable = new InsetDrawable(rippleDrawable, bounds.left, bounds.top, bounds.right, bounds.bottom);
            shadowViewDelegate.setCardBackground(insetDrawable);
        } else {
            shadowViewDelegate.setCardBackground(rippleDrawable);
        }
    }

    @Override
    boolean isCompatPadding() {
        return false;
    }

    @Override
    void updateElevation(int[] states) {
        // Only API 21 sets values here; later versions leave this to the state animator. Pressed
        // takes priority over focused or hovered, and a disabled view gets elevation and
        // translationZ 0.
        if (Build.VERSION.SDK_INT == 21) {
            if (view.isEnabled()) {
                view.setElevation(elevation);
                if (view.isPressed()) {
                    view.setTranslationZ(pressedTranslationZ);
                } else if ((view.isFocused()) || (view.isHovered())) {
                    view.setTranslationZ(focusedTranslationZ);
                } else {
                    view.setTranslationZ(0.0F);
                }
            } else {
                view.setElevation(0.0F);
                view.setTranslationZ(0.0F);
            }
        }
    }

    private Animator createElevationAnimator(float elevation, float targetZ) {
        AnimatorSet set = new AnimatorSet();
        // Elevation jumps to its value at once while translationZ moves to the target over 100 ms,
        // both with the shared interpolator.
        set.play(ObjectAnimator.ofFloat(view, "elevation", new float[]{elevation}).setDuration(0L)).with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[]{targetZ}).setDuration(100L));
        set.setInterpolator(interpolator);
        return set;
    }

    /**
     * Reports itself stateful so that view state changes are passed on to it.
     */
    static class StatefulDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }
}
