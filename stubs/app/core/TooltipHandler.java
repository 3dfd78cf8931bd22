// Stand-in for the support library's tooltip handler used before API 26: a long press shows the
// tooltip text as a toast.
package app.core;

import android.view.View;
import android.widget.Toast;

public final class TooltipHandler {
    private TooltipHandler() {
    }

    public static void setTooltipText(View view, CharSequence text) {
        view.setOnLongClickListener(text == null ? null : v -> {
            // The support library shows a tooltip popup beside the view, not a toast.
            Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT).show();
            return true;
        });
    }
}
