// Stand-in for the support library's GridLayoutManager: rows laid out in spanCount columns.
package android.support.v7.widget;

import android.content.Context;

import app.core.RecyclerListView;

public class GridLayoutManager extends RecyclerListView.LayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        setSpans(spanCount);
    }

    public void setSpanCount(int spanCount) {
        setSpans(spanCount);
    }
}
