/*
 * Base of the app's fragments. onAttach records the host twice: always as a HostActivity, and as a
 * HomeActivity only when it is one. Results delivered to the fragment are forwarded to that home
 * screen, and subclasses override the empty title, label-styling and reload hooks.
 */
package app.core;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's pages: a title that doubles as the fragment tag, and the hosting screen.
 */
public abstract class BaseFragment extends Fragment {
    /** The host when it is the home screen (onboarding pages), else null. */
    protected HomeActivity activity;
    /** The host activity. */
    protected HostActivity host;

    /**
     * The default title is the subclass's simple class name, not localised; the context argument
     * is not used here.
     */
    public String getTitle(Context context) {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to anything other than a
        // HostActivity.
        host = (HostActivity) context;
        // Re-evaluated on every attach, so a fragment moved to another host does not keep a stale
        // home screen.
        activity = context instanceof HomeActivity ? (HomeActivity) context : null;
    }

    /** As the support library's fragments do, a page started for a result lets its home screen see it too. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activity != null) {
            activity.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Restyles the page's labels before it sets its own colours; nothing by default. */
    protected void styleLabels() {
    }

    /** Reloads the page's content; nothing to do by default. */
    public void onReload() {
    }
}
