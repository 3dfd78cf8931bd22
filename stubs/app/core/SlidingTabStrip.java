// Stand-in for a sliding tab layout: one tab per page of a PagerView with an indicator line under
// the selected tab. A click on another tab selects its page; a click on the selected tab goes to
// the tab click listener.
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SlidingTabStrip extends HorizontalScrollView implements PagerView.OnPageChangeListener {
    /** Holds one TextView per tab. */
    public final LinearLayout tabContainer;
    private final Paint indicator = new Paint();
    private final float density;
    private PagerView pager;
    private MainActivity.TabClickListener tabClickListener;
    private int textSize;
    private boolean distributeEvenly;

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabTextSize(int px) {
        textSize = px;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, while the usual sliding tab layout colours each tab's
        // indicator from the list in turn.
        indicator.setColor(colors[0]);
        invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabClickListener(MainActivity.TabClickListener listener) {
        tabClickListener = listener;
    }

    public void setViewPager(PagerView pager) {
        this.pager = pager;
        if (pager.pageChangeListeners == null) {
            pager.pageChangeListeners = new ArrayList<>();
        }
        pager.pageChangeListeners.add(this);
        tabContainer.removeAllViews();
        PagerAdapterBase adapter = pager.getAdapter();
        int pad = (int) (16 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            final int position = i;
            tab.setOnClickListener(v -> {
                if (pager.getCurrentItem() == position && tabClickListener != null) {
                    tabClickListener.onTabClicked(position);
                } else {
                    pager.setCurrentItem(position);
                }
            });
            tabContainer.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pager == null || pager.getCurrentItem() >= tabContainer.getChildCount()) {
            return;
        }
        View tab = tabContainer.getChildAt(pager.getCurrentItem());
        canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), indicator);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        View tab = tabContainer.getChildAt(position);
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
