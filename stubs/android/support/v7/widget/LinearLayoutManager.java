// Stand-in for the support library's LinearLayoutManager: one row per line.
package android.support.v7.widget;

import android.content.Context;

import app.core.RecyclerListView;

public class LinearLayoutManager extends RecyclerListView.LayoutManager {

    public LinearLayoutManager(Context context) {
        setSpans(1);
    }
}
