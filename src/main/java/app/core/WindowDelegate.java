/*
 * Abstract facade over an activity's or dialog's window. It covers content views, view lookup, the
 * action bar and toolbar, menus, window features, the title and lifecycle callbacks, which the
 * owner forwards as its own lifecycle runs. Two static factories both build a WindowDelegateImpl
 * from a context, a window and a WindowCallback, and differ only in where those come from. A
 * static default night mode is exposed through a getter.
 */
package app.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class WindowDelegate {
    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract <T extends View> T findViewById(int id);

    public abstract ActionBar getActionBar();

    public abstract DrawerToggleDelegate getDrawerToggleDelegate();

    public abstract MenuInflater getMenuInflater();

    public abstract boolean hasActionBar();

    public abstract void invalidateOptionsMenu();

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void onCreate(Bundle bundle);

    public abstract void onDestroy();

    public abstract void onPostCreate(Bundle bundle);

    public abstract void onPostResume();

    public abstract void onResume();

    public abstract void onSaveInstanceState(Bundle bundle);

    public abstract void onStart();

    public abstract void onStop();

    public abstract boolean requestWindowFeature(int featureId);

    public abstract void setContentView(int layoutResId);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setTitle(CharSequence charSequence);

    public abstract void setToolbar(Toolbar toolbar);
    /**
     * Static, so one value is shared by every delegate. It starts at -1 and is only read here
     * through getDefaultNightMode.
     */
    private static int defaultNightMode = -1;

    public static WindowDelegate create(Activity activity, WindowCallback windowCallback) {
        return new WindowDelegateImpl(activity, activity.getWindow(), windowCallback);
    }

    /**
     * The context comes from the dialog itself, so no Activity is needed.
     */
    public static WindowDelegate create(Dialog dialog, WindowCallback windowCallback) {
        return new WindowDelegateImpl(dialog.getContext(), dialog.getWindow(), windowCallback);
    }

    /**
     * Package-private, so only classes in app.core can subclass it.
     */
    WindowDelegate() {
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }
}
