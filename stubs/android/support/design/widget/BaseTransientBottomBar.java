// Stand-in for the design library's BaseTransientBottomBar: a bar added at the bottom of the
// window's content frame, shown for mDuration and then removed, telling mCallbacks.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransientBottomBar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /** Told when the bar has appeared and when it is gone. */
    public abstract static class BaseCallback {
        /**
         * These callbacks take no arguments in this stub. The design library's onShown receives
         * the bar, and its onDismissed receives the bar and a dismiss event.
         */
        public void onShown() {
        }

        public void onDismissed() {
        }
    }

    public int mDuration;
    public List<BaseCallback> mCallbacks;
    private final ViewGroup parent;
    private final View view;

    protected BaseTransientBottomBar(ViewGroup parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    /** The window's content frame above the view, or the outermost frame layout found. */
    protected static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public BaseTransientBottomBar setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public BaseTransientBottomBar addCallback(BaseCallback callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<>();
        }
        mCallbacks.add(callback);
        return this;
    }

    /**
     * Shows at once, with no slide-in animation and no queue. The design library instead shows one
     * bar at a time through its manager.
     */
    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        view.post(() -> {
            if (mCallbacks != null) {
                for (BaseCallback c : new ArrayList<>(mCallbacks)) {
                    c.onShown();
                }
            }
        });
        int ms = mDuration == LENGTH_SHORT ? 1500 : mDuration == LENGTH_LONG ? 2750 : mDuration;
        if (ms > 0) {
            view.postDelayed(this::dismiss, ms);
        }
    }

    public void dismiss() {
        if (view.getParent() == null) {
            return;
        }
        parent.removeView(view);
        if (mCallbacks != null) {
            for (BaseCallback c : new ArrayList<>(mCallbacks)) {
                c.onDismissed();
            }
        }
    }
}
