package app.core;

import android.content.Context;

/**
 * Base of the app's pages: a title that doubles as the fragment tag, and the hosting screen.
 */
public abstract class BaseFragment extends PageFragment {
    /** The host when it is the home screen (onboarding pages), else null. */
    protected HomeActivity activity;
    /** The host activity. */
    protected HostActivity host;

    public String getTitle(Context context) {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (HostActivity) context;
        activity = context instanceof HomeActivity ? (HomeActivity) context : null;
    }

    /** Restyles the page's labels before it sets its own colours; nothing by default. */
    protected void styleLabels() {
    }

    /** Reloads the page's content; nothing to do by default. */
    public void onReload() {
    }
}
