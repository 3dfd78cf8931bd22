package app.core;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Touch listener that scrolls the target while a touch stays near its edges, for the vertical axis
 * only. onTouch always returns false, so the view still handles every event itself.
 */
public abstract class AutoScroller implements View.OnTouchListener {
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private Runnable scrollRunnable;
    boolean needsReset;
    boolean needsCancel;
    private boolean enabled;
    private boolean delayPosted;
    boolean animating;
    @SuppressWarnings("WeakerAccess")
    final ClampedScroller scroller = new ClampedScroller();
    private final Interpolator interpolator = new AccelerateInterpolator();
    private float[] relativeEdges = {0, 0};
    private float[] maximumEdges = {Float.MAX_VALUE, Float.MAX_VALUE};
    private float[] relativeVelocity = {0, 0};
    private float[] minimumVelocity = {0, 0};
    private float[] maximumVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};

    @SuppressWarnings("WeakerAccess")
    final View target;
    private int edgeType;
    private int activationDelay;

    public AutoScroller(View target) {
        super();

        this.target = target;

        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Speed limits scale with screen density and are kept in px per ms. At density 2 the
        // maximum is 3150 px/s, stored as 3.15, and the minimum is 630 px/s, stored as 0.63.
        final int maxVelocity = (int) (1575 * metrics.density + 0.5f);
        final int minVelocity = (int) (315 * metrics.density + 0.5f);

        maximumVelocity[0] = maxVelocity / 1000f;
        maximumVelocity[1] = maxVelocity / 1000f;
        minimumVelocity[0] = minVelocity / 1000f;
        minimumVelocity[1] = minVelocity / 1000f;

        // Inside edges that keep scrolling past the edge while animating
        edgeType = 1;
        maximumEdges[0] = Float.MAX_VALUE;
        maximumEdges[1] = Float.MAX_VALUE;
        // Each edge zone spans 20% of the view size along that axis.
        relativeEdges[0] = .2f;
        relativeEdges[1] = .2f;
        // A full-strength edge gives 0.001 times the target size in px per ms. A 1000 px target
        // gives 1 px/ms before clamping.
        relativeVelocity[0] = 0.001f;
        relativeVelocity[1] = 0.001f;

        // Scrolling starts only after the tap timeout, so a quick tap near an edge does not
        // scroll.
        activationDelay = tapTimeout;

        scroller.rampUpDuration = 500;
        scroller.duration = 500;
    }

    public final AutoScroller setEnabled(boolean enabled) {
        if (this.enabled && !enabled) {
            // We're currently scrolling, but we need to stop now
            if (needsReset) {
                // We haven't been scrolling for more than the activation delay yet
                // So just stop immediately
                animating = false;
            } else {
                scroller.requestStop();
            }
        }

        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            // ACTION_DOWN falls through into ACTION_MOVE on purpose, so velocity is also computed
            // on the first touch.
            case MotionEvent.ACTION_DOWN:
                needsCancel = true;
                delayPosted = false;
            case MotionEvent.ACTION_MOVE: {
                // Update the velocity of the scroller (axis 0 = horizontal, 1 = vertical)
                final float vX = computeTargetVelocity(0, event.getX(), view.getWidth(), target.getWidth());
                final float vY = computeTargetVelocity(1, event.getY(), view.getHeight(), target.getHeight());
                scroller.velocityX = vX;
                scroller.velocityY = vY;

                if (!animating && isTargetScrollable()) {
                    // We are currently not animating, but the scroller
                    // has a non-zero velocity and the target can scroll
                    // in that direction: we need to start animating.
                    // If there is an activation delay set, we need to
                    // post a runnable to enable the auto-scrolling after
                    // the specified amount of time
                    if (scrollRunnable == null) {
                        scrollRunnable = new ScrollRunnable();
                    }

                    animating = true;
                    needsReset = true;

                    // Only the first start in a gesture waits for the delay. Later restarts in the
                    // same gesture run at once.
                    if (delayPosted || activationDelay <= 0) {
                        // Run immediately if the delay is not set
                        // or if we already posted the runnable
                        // for detecting whether/when the scroller
                        // must be started
                        scrollRunnable.run();
                    } else {
                        ViewRunnables.postDelayed(target, scrollRunnable, activationDelay);
                    }

                    delayPosted = true;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (needsReset) {
                    // We haven't been scrolling for more than the activation delay yet
                    // So just stop immediately
                    animating = false;
                } else {
                    scroller.requestStop();
                }

                break;
        }

        return false;
    }

    /**
     * Checks the vertical velocity only. A zero velocity gives 0/0 = NaN, and casting NaN to int
     * gives 0, so nothing scrolls.
     */
    final boolean isTargetScrollable() {
        final ClampedScroller scroller = this.scroller;

        final float velocityY = scroller.velocityY;
        final int vertical = (int) (velocityY / Math.abs(velocityY));

        return vertical != 0 && canTargetScroll(vertical);
    }

    /**
     * Returns a signed speed in px per ms, or 0 outside the edge zones. A non-zero result is kept
     * between the minimum and maximum speed. For example, an edge strength of -0.5625 on a 1000 px
     * target gives -0.5625, which is raised to the -0.63 minimum.
     */
    private float computeTargetVelocity(int direction, float coordinate, float size, float target) {
        float velocity = 0;

        final float distance = interpolateVelocity(
                relativeEdges[direction], size, maximumEdges[direction], coordinate);
        if (distance == 0) return 0;

        final float rVelocity = relativeVelocity[direction];
        final float minVelocity = minimumVelocity[direction];
        final float maxVelocity = maximumVelocity[direction];
        final float vTotal = rVelocity * target;
        if (distance > 0) {
            velocity = distance * vTotal;
            if (velocity > maxVelocity) {
                velocity = maxVelocity;
            } else if (velocity < minVelocity) {
                velocity = minVelocity;
            }
        } else { // distance < 0
            velocity = distance * vTotal;
            if (velocity < -maxVelocity) {
                velocity = -maxVelocity;
            } else if (velocity > -minVelocity) {
                velocity = -minVelocity;
            }
        }

        return velocity;
    }

    /**
     * Returns a signed strength between -1 and 1; negative means the touch is nearer the leading
     * edge. With size 1000 and coordinate 50, the zone is 200 and the leading strength is 1 -
     * 50/200 = 0.75. The trailing strength is 0, so this returns -interp(0.75) = -0.5625.
     */
    private float interpolateVelocity(float relativeEdge, float size, float maxEdge, float coordinate) {
        float distance = relativeEdge * size;
        if (distance > maxEdge) {
            distance = maxEdge;
        } else if (distance < 0) {
            distance = 0;
        }

        final float leadingEdge = computeEdgeDistance(coordinate, distance);
        distance = computeEdgeDistance(size - coordinate, distance) - leadingEdge;
        if (distance < 0) {
            distance = -interpolator.getInterpolation(-distance);
        } else if (distance > 0) {
            distance = interpolator.getInterpolation(distance);
        } else {
            return 0;
        }

        if (distance > 1) {
            distance = 1;
        } else if (distance < -1) {
            distance = -1;
        }

        return distance;
    }

    /**
     * Gives 0 to 1 inside an inner edge zone, 1 at the very edge. Type 2 can go above 1 outside
     * the view; the caller clamps it.
     */
    private float computeEdgeDistance(float distance, float edgeSize) {
        if (edgeSize == 0) return 0;

        switch (edgeType) {
            // Edges inside the view; type 1 keeps full speed past the edge while animating
            case 0:
            case 1:
                if (distance < edgeSize) {
                    if (distance >= 0) {
                        return 1 - distance / edgeSize;
                    } else if (animating && edgeType == 1) {
                        return 1;
                    }
                }

                break;
            // Edges outside the view
            case 2:
                if (distance < 0) {
                    return distance / -edgeSize;
                }

                break;
        }

        return 0;
    }

    public abstract void scrollTargetBy(int deltaY);

    public abstract boolean canTargetScroll(int direction);

    static final class ClampedScroller {
        int deltaY;
        int effectiveDuration;
        long lastUpdateTime;
        int deltaX;

        // The target velocity per axis
        float velocityX;
        float velocityY;

        // The maximum duration of the ramp-down
        int duration;

        // The time at which the animation starts
        long startTime;

        // The time at which stopping was requested, or negative while running
        long stopTime;
        int rampUpDuration;

        // The progress reached when stopping was requested
        float blend;

        public ClampedScroller() {
            super();

            duration = effectiveDuration = 0;
            stopTime = -1;
            lastUpdateTime = 0;

            startTime = Long.MIN_VALUE;
        }

        /**
         * The ramp-down lasts as long as scrolling has already run, at most duration. Stopping 200
         * ms after start with duration 500 ramps down over 200 ms.
         */
        public final void requestStop() {
            final long time = AnimationUtils.currentAnimationTimeMillis();
            final int timePassed = (int) (time - startTime);
            final int duration = this.duration;

            effectiveDuration =
                    timePassed > duration ? duration :
                            timePassed < 0 ? 0 :
                                    timePassed;
            blend = computeScrollProgress(time);
            stopTime = time;
        }

        /**
         * Progress goes from 0 up to 0.5 during ramp-up. After a stop it goes from 1 - blend up to
         * 1. The speed factor 4p - 4p² is 0 at both ends and 1 at 0.5, so speed rises, holds, then
         * falls to 0.
         */
        final float computeScrollProgress(long time) {
            if (time < startTime) {
                return 0;
            }

            final float ramp;
            float f, d;

            if (stopTime < 0 || time < stopTime) {
                // Ramping up towards half progress
                f = (time - startTime) / (float) rampUpDuration;
                d = f > 1 ? 1 : f < 0 ? 0 : f;

                ramp = 0.5f * d;
            } else {
                // The scroller is ramping down, starting from the progress
                // reached when it was stopped
                f = (time - stopTime) / (float) effectiveDuration;
                d = f > 1 ? 1 : f < 0 ? 0 : f;

                ramp = (1.0f - blend) + blend * d;
            }

            return ramp;
        }
    }

    final class ScrollRunnable implements Runnable {
        @Override
        public final void run() {
            if (!animating) return;

            // First run: reset the scroller
            if (needsReset) {
                needsReset = false;

                final ClampedScroller scroller = AutoScroller.this.scroller;
                final long time = AnimationUtils.currentAnimationTimeMillis();

                scroller.startTime = time;
                scroller.stopTime = -1;
                scroller.lastUpdateTime = time;
                // Starting blend at 0.5 means a stop at full speed ramps down from progress 0.5.
                scroller.blend = 0.5f;
                scroller.deltaX = 0;
                scroller.deltaY = 0;
            }

            final ClampedScroller scroller = AutoScroller.this.scroller;

            // Continue while the ramp-down has not finished and the target can scroll
            if (!(scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.effectiveDuration)
                    && isTargetScrollable()) {

                // Cancel the target's own touch handling once scrolling starts
                if (needsCancel) {
                    needsCancel = false;

                    // A synthetic cancel makes the target drop its own press and click handling
                    // once auto-scrolling takes over.
                    final long now = SystemClock.uptimeMillis();
                    final MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    target.onTouchEvent(e);
                    e.recycle();
                }

                if (scroller.lastUpdateTime == 0) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }

                final long currentTime = AnimationUtils.currentAnimationTimeMillis();
                final float scrollProgress = scroller.computeScrollProgress(currentTime);
                // For example, progress 0.25 gives 4*0.25 - 4*0.0625 = 0.75 of full speed.
                final float speedFactor = (4 * scrollProgress * scrollProgress) * -1 + 4 * scrollProgress;
                final long timePassed = currentTime - scroller.lastUpdateTime;
                scroller.lastUpdateTime = currentTime;

                // Deltas are truncated to whole pixels, so very short frames at low speed move 0
                // px.
                scroller.deltaX = (int) (timePassed * speedFactor * scroller.velocityX);
                scroller.deltaY = (int) (timePassed * speedFactor * scroller.velocityY);

                final int deltaY = scroller.deltaY;

                // Scroll the target
                scrollTargetBy(deltaY);

                // Schedule the next frame
                ViewRunnables.post(target, this);
            } else {
                animating = false;
            }
        }
    }
}
