/*
 * Sets a view's tooltip text through View.setTooltipText on API 26 and later, and through
 * TooltipHandler on older versions.
 */
package app.core;

import android.os.Build;
import android.view.View;

public class TooltipCompat {

    public static void setTooltipText(View view, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(charSequence);
        } else {
            TooltipHandler.setTooltipText(view, charSequence);
        }
    }
}
