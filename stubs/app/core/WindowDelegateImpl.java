// Stand-in for the support library's AppCompatDelegate implementation: hands each call on to the
// framework's window, and to the activity for the action bar and the toolbar.
package app.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

final class WindowDelegateImpl extends WindowDelegate {
    private final Context context;
    private final Window window;
    /**
     * Kept but never called, unlike AppCompatDelegate, which tells its callback when support
     * action modes start and finish.
     */
    private final WindowCallback callback;

    WindowDelegateImpl(Context context, Window window, WindowCallback callback) {
        this.context = context;
        this.window = window;
        this.callback = callback;
    }

    private Activity activity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams layoutParams) {
        window.addContentView(view, layoutParams);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return window.findViewById(id);
    }

    @Override
    public ActionBar getActionBar() {
        return activity() != null ? activity().getActionBar() : null;
    }

    @Override
    public DrawerToggleDelegate getDrawerToggleDelegate() {
        return activity() != null ? new DrawerToggleDelegate(activity()) : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }

    @Override
    public boolean hasActionBar() {
        return getActionBar() != null;
    }

    @Override
    public void invalidateOptionsMenu() {
        window.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Empty, as are the lifecycle calls below; AppCompatDelegate reapplies night mode here.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPostCreate(Bundle bundle) {
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean requestWindowFeature(int featureId) {
        return window.requestFeature(featureId);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Goes straight to the window, unlike AppCompatDelegate, which first installs its own
        // decor.
        window.setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        window.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        window.setContentView(view, layoutParams);
    }

    @Override
    public void setTitle(CharSequence title) {
        window.setTitle(title);
    }

    @Override
    public void setToolbar(Toolbar toolbar) {
        if (activity() != null) {
            activity().setActionBar(toolbar);
        }
    }
}
