/*
 * Creates the fragment manager helper lazily on first request and keeps one per activity. The
 * action bar methods with support names pass straight through to the platform action bar.
 */
package app.core;

import android.app.ActionBar;

/**
 * Top of the screen chain: the fragment manager helper and the toolbar used as action bar.
 */
public class HostActivity extends LifecycleActivity {
    private FragmentManagerHelper fragmentManagerHelper;

    public FragmentManagerHelper getFragmentManagerHelper() {
        if (fragmentManagerHelper == null) {
            fragmentManagerHelper = new FragmentManagerHelper(getFragmentManager());
        }
        return fragmentManagerHelper;
    }

    /** The action bar, null when the screen has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /** Makes the toolbar this screen's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
