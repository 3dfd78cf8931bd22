// Stand-in for the design library's Snackbar: a text line with an optional action button, shown
// as a bar at the bottom of the window.
package app.core;

import android.content.Context;
import android.support.design.widget.BaseTransientBottomBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar extends BaseTransientBottomBar {

    public abstract static class SnackbarListener extends BaseCallback {
    }

    private final Button action;

    private Snackbar(ViewGroup parent, LinearLayout bar, Button action) {
        super(parent, bar);
        this.action = action;
    }

    public static Snackbar make(View view, CharSequence message, int duration) {
        ViewGroup parent = findSuitableParent(view);
        Context context = parent.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setId(R.id.snackbar_text);
        text.setTextColor(0xFFFFFFFF);
        text.setText(message);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button action = new Button(context);
        action.setVisibility(View.GONE);
        bar.addView(action);
        Snackbar snackbar = new Snackbar(parent, bar, action);
        snackbar.mDuration = duration;
        return snackbar;
    }

    public Snackbar setBackgroundColor(int color) {
        getView().setBackgroundColor(color);
        return this;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(getView().getContext().getText(resId), listener);
    }

    /** Shows the action button; a click runs the listener and dismisses the bar. */
    public Snackbar setAction(CharSequence label, View.OnClickListener listener) {
        // The library's Snackbar hides the button when the label is empty or the listener is null,
        // and it reports this dismissal as caused by the action rather than as manual.
        action.setText(label);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }
}
