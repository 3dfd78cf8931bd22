// Stand-in for the support library's FragmentTransaction over the framework's
// android.app.FragmentTransaction. A commit ends the current framework transaction; later calls
// work on a new one, so the same object can be committed again.
package app.core;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentTxn {
    private final FragmentManager fm;
    private FragmentTransaction t;
    private Fragment detached;

    FragmentTxn(FragmentManager fm) {
        this.fm = fm;
    }

    private FragmentTransaction t() {
        if (t == null) {
            t = fm.beginTransaction();
        }
        return t;
    }

    /** Adds the fragment, shown in the screen's fragment_container, under the tag. */
    public FragmentTxn add(Fragment fragment, String tag) {
        t().add(R.id.fragment_container, fragment, tag);
        return this;
    }

    /** Puts the fragment (a dialog fragment shows its dialog) in place of the one under its class name. */
    public FragmentTxn replace(Fragment fragment) {
        String tag = fragment.getClass().getName();
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            t().remove(old);
        }
        t().add(fragment, tag);
        return this;
    }

    public FragmentTxn detach(Fragment fragment) {
        t().detach(fragment);
        detached = fragment;
        return this;
    }

    /** Attaching a fragment this transaction detached rebuilds its view, as the library does (the framework would skip both). */
    public FragmentTxn attach(Fragment fragment) {
        if (fragment == detached) {
            t().commitNowAllowingStateLoss();
            t = null;
            detached = null;
        }
        t().attach(fragment);
        return this;
    }

    public int commit() {
        int id = t().commit();
        t = null;
        return id;
    }

    public int commitAllowingStateLoss() {
        int id = t().commitAllowingStateLoss();
        t = null;
        return id;
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }
}
