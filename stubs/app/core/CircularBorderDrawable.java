// Stand-in for the design library's CircularBorderDrawable: the round border of a button
// background, a stroked oval; CircularBorderDrawableLollipop is its form for API 21 and later.
package app.core;

import android.graphics.drawable.GradientDrawable;

public class CircularBorderDrawable extends GradientDrawable {
    public CircularBorderDrawable() {
        setShape(OVAL);
    }

    public static class CircularBorderDrawableLollipop extends CircularBorderDrawable {
    }
}
