// Stand-in for the support library's DrawerLayout: a frame whose child with a horizontal
// layout_gravity (start/end) is a drawer, GONE while closed and VISIBLE while open. A touch
// outside an open drawer closes it.
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class NavDrawerLayout extends FrameLayout {

    /** Told when a drawer has opened or closed. */
    public interface DrawerListener {
        /**
         * Takes no drawer view, unlike the library's DrawerListener, whose onDrawerOpened and
         * onDrawerClosed receive the drawer; it also has no slide or state callbacks.
         */
        void onDrawerOpened();

        void onDrawerClosed();
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public NavDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side(gravity) == Gravity.LEFT || side(gravity) == Gravity.RIGHT);
    }

    public View findDrawerWithGravity(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && side(((LayoutParams) child.getLayoutParams()).gravity) == side(gravity)) {
                return child;
            }
        }
        return null;
    }

    public static boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** Opens the start drawer. */
    public void openDrawer() {
        View drawer = findDrawerWithGravity(Gravity.START);
        if (isDrawerOpen(drawer)) {
            return;
        }
        // The drawer is shown at once with no slide, and the listeners are called right away,
        // where the library animates the drawer in and reports it opened only when the animation
        // ends.
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        for (DrawerListener l : new ArrayList<>(listeners)) {
            l.onDrawerOpened();
        }
    }

    public void closeDrawer(View drawer) {
        if (!isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(GONE);
        for (DrawerListener l : new ArrayList<>(listeners)) {
            l.onDrawerClosed();
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                closeDrawer(getChildAt(i));
            }
        }
    }

    /**
     * Disabling closes the drawers. As the library's lock mode, it stops only the user's swipe
     * (which this stand-in has none of), not openDrawer(): the toggle still opens them.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (!enabled) {
            closeDrawers();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(r);
                if (isDrawer(child) && isDrawerOpen(child) && !r.contains((int) ev.getX(), (int) ev.getY())) {
                    closeDrawer(child);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
