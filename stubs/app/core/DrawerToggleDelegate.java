// Stand-in for the support library's ActionBarDrawerToggle.Delegate: reads and sets the home (up)
// button icon of the activity's action bar for the drawer toggle.
package app.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class DrawerToggleDelegate {
    private final Activity activity;

    public DrawerToggleDelegate(Activity activity) {
        this.activity = activity;
    }

    /** The theme's up arrow. */
    public Drawable getThemeUpIndicator() {
        ActionBar bar = activity.getActionBar();
        TypedArray a = (bar != null ? bar.getThemedContext() : activity)
                .obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        Drawable up = a.getDrawable(0);
        a.recycle();
        return up;
    }

    /**
     * This sets only the icon, whereas the library's delegate also takes and sets a content
     * description.
     */
    public void setActionBarUpIndicator(Drawable indicator) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(indicator);
        }
    }
}
