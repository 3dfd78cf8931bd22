// Stand-in for the design library's CircularBorderDrawable: the round border of a button
// background, a stroked oval; RoundRectDelegate is its form for API 21 and later.
package app.core;

import android.graphics.drawable.GradientDrawable;

public class ShapeDelegate extends GradientDrawable {
    public ShapeDelegate() {
        setShape(OVAL);
    }

    public static class RoundRectDelegate extends ShapeDelegate {
    }
}
