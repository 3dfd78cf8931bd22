// Stand-in for the support library's FragmentManager: the framework's android.app.FragmentManager
// under the names and types the screens call.
package app.core;

import android.app.Fragment;
import android.app.FragmentManager;

public class FragmentManagerHelper {
    final FragmentManager fm;

    public FragmentManagerHelper(FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTxn beginTransaction() {
        return new FragmentTxn(fm);
    }

    public Fragment findFragmentByTag(String tag) {
        return fm.findFragmentByTag(tag);
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }

    public void popBackStack() {
        fm.popBackStack();
    }
}
