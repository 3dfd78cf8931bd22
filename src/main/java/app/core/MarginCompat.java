/*
 * Reads a layout's start and end margins, using the relative getters from API 17 and falling back
 * to the left and right margins on older versions, where layout direction is not considered.
 */
package app.core;

import android.os.Build;
import android.view.ViewGroup;

public final class MarginCompat {

    public static int getMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (Build.VERSION.SDK_INT >= 17) {
            return marginLayoutParams.getMarginStart();
        } else {
            return marginLayoutParams.leftMargin;
        }
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams) {
        if (Build.VERSION.SDK_INT >= 17) {
            return marginLayoutParams.getMarginEnd();
        } else {
            return marginLayoutParams.rightMargin;
        }
    }
}
