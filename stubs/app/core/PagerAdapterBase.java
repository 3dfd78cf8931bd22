// Stand-in for the support library's FragmentPagerAdapter: gives a PagerView its pages as
// framework fragments, each added to the pager under the tag "android:switcher:<pager id>:<position>".
package app.core;

import android.app.Fragment;
import android.app.FragmentTransaction;

public abstract class PagerAdapterBase {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final FragmentManagerHelper fm;
    private FragmentTransaction txn;
    PagerView pager;

    public PagerAdapterBase(FragmentManagerHelper fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** POSITION_NONE makes the pager rebuild its pages' views on notifyDataSetChanged(). */
    public int getItemPosition() {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    Fragment instantiateItem(PagerView container, int position) {
        // Keyed by position, where the library keys by getItemId(position), which is the position
        // unless overridden.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment f = fm.fm.findFragmentByTag(tag);
        if (f != null) {
            txn().attach(f);
        } else {
            f = getItem(position);
            txn().add(container.getId(), f, tag);
        }
        return f;
    }

    void destroyItem(Fragment f) {
        txn().detach(f);
    }

    /** The framework skips a detach and attach in one transaction, so the detach is committed first. */
    void reattach(Fragment f) {
        txn().detach(f);
        txn.commitNowAllowingStateLoss();
        txn = null;
        txn().attach(f);
    }

    void finishUpdate() {
        if (txn != null) {
            txn.commitAllowingStateLoss();
            txn = null;
        }
    }

    private FragmentTransaction txn() {
        if (txn == null) {
            txn = fm.fm.beginTransaction();
        }
        return txn;
    }
}
