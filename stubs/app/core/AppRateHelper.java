// Stand-in for the app-rating helper library's prompt (the caller decides when to show it): holds
// the prompt's settings and view, shows the bar over the activity, hides it on close, and opens
// the store page on rate, after which the prompt is not shown again.
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

public class AppRateHelper implements View.OnClickListener {
    final Activity activity;
    String text;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String packageName;
    int launchThreshold;
    int repeatMode = RepeatMode.EXPONENTIAL;
    RateTheme theme = RateTheme.DARK;
    ViewGroup mainView;

    public AppRateHelper(Activity activity) {
        this.activity = activity;
    }

    /** Puts the prompt over the activity's content. */
    void showView(ViewGroup view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The close button: hides the prompt. */
    @Override
    public void onClick(View v) {
        if (mainView != null && mainView.getParent() != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
    }

    /** The rate button: opens the store page of the package and remembers the click. */
    static class RateClickListener implements View.OnClickListener {
        private final AppRateHelper helper;
        private final String packageName;

        RateClickListener(AppRateHelper helper, String packageName) {
            this.helper = helper;
            this.packageName = packageName;
        }

        @Override
        public void onClick(View v) {
            try {
                helper.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // no store app on the device
            }
            helper.editor.putBoolean("clicked", true).apply();
            helper.onClick(v);
        }
    }
}
