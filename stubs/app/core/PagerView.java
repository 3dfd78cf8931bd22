// Stand-in for the support library's ViewPager: shows one page of its adapter at a time (the
// others stay GONE), switches pages by setCurrentItem or a horizontal swipe, and reports the
// selected page to pageChangeListeners.
package app.core;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PagerView extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** May be null until a listener is added. */
    public List<OnPageChangeListener> pageChangeListeners;

    private final SparseArray<Fragment> pages = new SparseArray<>();
    private final int touchSlop;
    private PagerAdapterBase adapter;
    private int current;
    private int offscreenLimit = 1;
    private float downX;
    private float downY;

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapterBase adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        current = 0;
        populate();
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        // Only onPageSelected is ever called here; the library also reports onPageScrolled and
        // onPageScrollStateChanged while pages move.
        if (changed && pageChangeListeners != null) {
            for (OnPageChangeListener l : new ArrayList<>(pageChangeListeners)) {
                l.onPageSelected(item);
            }
        }
    }

    void dataSetChanged() {
        if (adapter.getItemPosition() == PagerAdapterBase.POSITION_NONE) {
            for (int i = 0; i < pages.size(); i++) {
                adapter.reattach(pages.valueAt(i));
            }
        }
        populate();
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (current >= count) {
            current = Math.max(0, count - 1);
        }
        for (int i = 0; i < count; i++) {
            boolean keep = Math.abs(i - current) <= offscreenLimit;
            Fragment f = pages.get(i);
            if (keep && f == null) {
                pages.put(i, adapter.instantiateItem(this, i));
            } else if (!keep && f != null) {
                adapter.destroyItem(f);
                pages.remove(i);
            }
        }
        adapter.finishUpdate();
        showCurrent();
    }

    private void showCurrent() {
        for (int i = 0; i < pages.size(); i++) {
            // As the library's pager adapter does: only the shown page adds its options menu.
            pages.valueAt(i).setMenuVisibility(pages.keyAt(i) == current);
            View v = pages.valueAt(i).getView();
            if (v != null) {
                // Other pages are hidden, where the library lays neighboring pages out beside the
                // current one and scrolls between them.
                v.setVisibility(pages.keyAt(i) == current ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // Any drag wider than the touch slop moves one page on release, with nothing
                    // following the finger and no fling velocity as in the library.
                    setCurrentItem(dx < 0 ? current + 1 : current - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
