// Stand-in for the support library's Toolbar: the framework's android.widget.Toolbar with the
// screens' show/hide calls for its navigation (up) button.
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the theme's up arrow; a click goes to the action bar's home item. */
    public void showNavigation() {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable up = a.getDrawable(0);
        a.recycle();
        setNavigationIcon(up);
    }

    public void hideNavigation() {
        setNavigationIcon(null);
    }

    /** Shows the up arrow; a click acts as the back key. */
    public void showBackButton() {
        showNavigation();
        setNavigationOnClickListener(v -> ((Activity) getContext()).onBackPressed());
    }
}
