/*
 * Gives every list item a fixed gap on its right and bottom sides only, so the spacing falls after
 * each item.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerListView.Decoration {
    private int spacingX = 3;
    private int spacingY = 3;

    public SpacingItemDecoration(int spacingX, int spacingY) {
        super();
        this.spacingX = spacingX;
        this.spacingY = spacingY;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view) {
        outRect.set(0, 0, this.spacingX, this.spacingY);
    }
}
