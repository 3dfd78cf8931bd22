// Stand-in for the support library's RecyclerView: a framework GridView (one column for a
// LinearLayoutManager, the span count for a GridLayoutManager) showing an adapter's rows through
// view holders.
package app.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.database.Observable;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.HashMap;
import java.util.Map;

public class RecyclerListView extends GridView {

    /** Decides the column count of the list. */
    public static class LayoutManager {
        private int spanCount = 1;
        private RecyclerListView view;

        protected void setSpans(int spanCount) {
            this.spanCount = spanCount;
            if (view != null) {
                view.setNumColumns(spanCount);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Tells the list that the adapter's rows changed. */
    public static class AdapterDataObservable extends Observable<DataSetObserver> {
        public boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        /**
         * Each of these redraws the whole list, where the library updates only the rows named and
         * can animate them.
         */
        public void notifyItemRemoved(int position) {
            notifyChanged();
        }

        public void notifyItemInserted(int position) {
            notifyChanged();
        }

        public void notifyItemMoved(int from, int to) {
            notifyChanged();
        }
    }

    public abstract static class Adapter {
        public final AdapterDataObservable observable = new AdapterDataObservable();
        public boolean hasStableIds;

        /**
         * Takes no view type, unlike the library's onCreateViewHolder(ViewGroup, int), so all rows
         * share one kind of holder.
         */
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }
    }

    public abstract static class Decoration {
        public void getItemOffsets(Rect outRect, View view) {
            outRect.set(0, 0, 0, 0);
        }
    }

    private Bridge bridge;

    public RecyclerListView(Context context) {
        super(context);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Only a hint for the library's layout; the grid measures itself either way. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layoutManager.view = this;
        setNumColumns(layoutManager.spanCount);
    }

    public void setAdapter(Adapter adapter) {
        if (bridge != null) {
            bridge.adapter.observable.unregisterObserver(bridge.observer);
        }
        bridge = adapter == null ? null : new Bridge(adapter);
        setAdapter(bridge);
    }

    /** As the library's: a position the list does not hold is ignored. */
    public void scrollToPosition(int position) {
        if (position < getCount()) {
            setSelection(position);
        }
    }

    /** Hands the adapter's rows to the GridView, reusing each row's view holder. */
    private static final class Bridge extends BaseAdapter {
        final Adapter adapter;
        final Map<View, ViewHolder> holders = new HashMap<>();
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        Bridge(Adapter adapter) {
            this.adapter = adapter;
            adapter.observable.registerObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(parent);
                holders.put(holder.itemView, holder);
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
