// Stand-in for the support library's FragmentTransaction over the framework's
// android.app.FragmentTransaction. A commit ends the current framework transaction; later calls
// work on a new one, so the same object can be committed again.
package app.core;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentTxn {
    private final FragmentManager fm;
    private FragmentTransaction transaction;
    private Fragment detached;

    FragmentTxn(FragmentManager fm) {
        this.fm = fm;
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fm.beginTransaction();
        }
        return transaction;
    }

    /** Adds the fragment, shown in the screen's fragment_container, under the tag. */
    public FragmentTxn add(Fragment fragment, String tag) {
        // The library's add(fragment, tag) puts the fragment in no container, whereas this one
        // places its view in fragment_container.
        transaction().add(R.id.fragment_container, fragment, tag);
        return this;
    }

    /** Puts the fragment (a dialog fragment shows its dialog) in place of the one under its class name. */
    public FragmentTxn replace(Fragment fragment) {
        String tag = fragment.getClass().getName();
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            transaction().remove(old);
        }
        transaction().add(fragment, tag);
        return this;
    }

    public FragmentTxn detach(Fragment fragment) {
        transaction().detach(fragment);
        detached = fragment;
        return this;
    }

    /** Attaching a fragment this transaction detached rebuilds its view, as the library does (the framework would skip both). */
    public FragmentTxn attach(Fragment fragment) {
        if (fragment == detached) {
            transaction().commitNowAllowingStateLoss();
            transaction = null;
            detached = null;
        }
        transaction().attach(fragment);
        return this;
    }

    public int commit() {
        int id = transaction().commit();
        transaction = null;
        return id;
    }

    public int commitAllowingStateLoss() {
        int id = transaction().commitAllowingStateLoss();
        transaction = null;
        return id;
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }
}
