/*
 * A RecyclerListView that lays its items out in a grid whose column count follows from its
 * measured width, and that, when more than one column fits, sets its own height to hold every row.
 * The columnWidth and rowHeight XML attributes are read once at construction. Item count and
 * spacing come from setItemCountAndSpacing, which must run before measuring for them to count;
 * both stay -1 until then.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class AutoFitGridView extends RecyclerListView {

    private GridLayoutManager layoutManager;
    private int columnWidth = -1;
    private int rowHeight = -1;
    private int itemCount = -1;
    private int spacing = -1;

    public AutoFitGridView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public AutoFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public AutoFitGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth,
                    android.R.attr.rowHeight
            };
            TypedArray a = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = a.getDimensionPixelSize(0, -1);
            rowHeight = a.getDimensionPixelSize(1, -1);
            a.recycle();
        }

        // Starts with one span; onMeasure replaces it on each pass when a column width is known.
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    public void setItemCountAndSpacing(int count, int spacing) {
        this.itemCount = count;
        this.spacing = spacing;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Without a positive columnWidth attribute the grid keeps one span and its height is left
        // alone.
        if (columnWidth > 0) {
            // For example, a width of 1000 with columnWidth 200 and spacing 50 gives 1000 / 250 =
            // 4 spans.
            int spanCount = Math.max(1, getMeasuredWidth() / (columnWidth + spacing));
            layoutManager.setSpanCount(spanCount);

            if (spanCount != 1) {
                int rows = 1;
                if (itemCount > spanCount) {
                    // Rounds the row count up: 10 items in 4 spans give 10 % 4 = 2, so 10 / 4 + 1
                    // = 3 rows.
                    rows = itemCount % spanCount > 0 ? itemCount / spanCount + 1 : itemCount / spanCount;
                }
                getLayoutParams().height = rows * rowHeight + rows * spacing;
            }
        }
    }
}
