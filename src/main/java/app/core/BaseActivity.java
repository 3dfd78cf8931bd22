/*
 * Common screen base. onCreate inflates the subclass layout, fixes the orientation, turns an
 * R.id.toolbar into the action bar with an up arrow, then calls setupViews(). A single bus
 * registration follows the lifecycle: it is made in onResume, kept across a pause while a progress
 * dialog is showing, and released in onDestroy. Subclasses supply the title used for screen
 * tracking and may re-declare the empty event hooks. Restoring state depends on the shared
 * AppSession, and configuration changes re-apply side margins to known content containers.
 */
package app.core;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.key.internal.BusProvider;
import com.telteno.key.mainscreens.ActivityMain;

public abstract class BaseActivity extends HostActivity {
	/**
	 * A null title skips screen tracking in onResume.
	 */
	protected abstract String getTitleText();

	protected abstract int getLayoutResId();

	/** Finds the layout's views and binds them; runs once the layout is set. */
	protected void setupViews() {
	}

	/** A screen's snackbar anchor, for screens that name one; the content view by default. */
	protected View getAnchorView() {
		return findViewById(android.R.id.content);
	}

	/**
	 * Mirrors whether this activity is registered on the bus, so register and unregister each run
	 * at most once per pairing.
	 */
	private boolean busRegistered = false;
	/**
	 * Holds only the most recent dialog from showProgressDialog; onPause checks it to decide
	 * whether to keep the bus registration.
	 */
	ProgressDialog progressDialog;
	private ResourcesFlusher resourcesFlusher = new ResourcesFlusher(this);

	/**
	 * The duration argument replaces the 0 duration given to make(). Text wraps to at most six lines.
	 */
	protected final void showErrorSnackbar(View view, String text, int duration){
		Snackbar snackbar = Snackbar.make(view, text, 0);
		// The snackbar's own text view is looked up so its colour and line limit can be changed
		// before it is shown.
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(ColorResolver.getColor(this, R.color.snackbar_error));
		textView.setMaxLines(6);
		snackbar.mDuration = duration;
		snackbar.show();
	}

	/**
	 * Same as showErrorSnackbar except for the orange text colour.
	 */
	protected final void showInfoSnackbar(View view, String text, int duration){
		Snackbar snackbar = Snackbar.make(view, text, 0);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(ColorResolver.getColor(this, R.color.common_orange));
		textView.setMaxLines(6);
		snackbar.mDuration = duration;
		snackbar.show();
	}

	/**
	 * A titleID of 0 means no title. The dialog cannot be dismissed by the user, and the field
	 * keeps only the latest one.
	 */
	protected final void showProgressDialog(int titleID, String message, int theme) {
		progressDialog = new ProgressDialog(this, theme);
		if (titleID != 0) {
			progressDialog.setTitle(titleID);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** The screen's toolbar (R.id.toolbar), null when its layout has none. */
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	/** An error snackbar over the view with that id (0: the content view). */
	public void showNotification(int viewId, String text, int duration) {
		showErrorSnackbar(findViewById(viewId != 0 ? viewId : android.R.id.content), text, duration);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the toolbar lookup and setupViews(), which search this layout.
		setContentView(getLayoutResId());

		// The window background is set here and again in onConfigurationChanged, so it is
		// re-resolved for the new configuration.
		getWindow().setBackgroundDrawableResource(R.drawable.background);

		// The resource decides whether rotation is allowed. Otherwise portrait is locked.
		if (getResources().getBoolean(R.bool.landscape_orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Once the toolbar is the action bar, its home button arrives in onOptionsItemSelected
            // as android.R.id.home.
            setSupportActionBar(toolbar);
            ActionBar delegate = getSupportActionBar();
            delegate.setDisplayHomeAsUpEnabled(true);
            delegate.setHomeButtonEnabled(true);
        }

		// Runs last, after the layout and toolbar are in place.
		setupViews();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// State is restored only with a master password in the session or corrupt records.
		// Otherwise the activity finishes, and these two classes first return to ActivityMain with
		// CLEAR_TOP.
		if ((AppSession.getInstance().masterPassword != null || AppSession.getInstance().isRecordsCorrupt())) {
			super.onRestoreInstanceState(savedInstanceState);
		} else {
			// Exact class equality is used, so a subclass of MainActivity or LockActivity does not
			// trigger the redirect.
			if(this.getClass().equals(MainActivity.class) || this.getClass().equals(LockActivity.class)){
				Intent intent = new Intent(this,ActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				super.startActivity(intent);
			}

			// Reached whether or not the redirect was started, so every screen without a session
			// or corrupt records closes here.
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
			// Up navigation is consumed here; other items fall through to the superclass.
			ActivityNavigator.navigateUp(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Stays registered while the progress dialog shows, so results of that operation still
		// arrive.
		if ((progressDialog == null || !progressDialog.isShowing()) && busRegistered) {
			BusProvider.getInstance().unregister(this);
			busRegistered = false;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// Registers before super.onResume() so events posted during resume are received.
		if (!busRegistered) {
			BusProvider.getInstance().register(this);
			busRegistered = true;
		}

		super.onResume();

		// Runs after super.onResume(), so tracking happens only once the screen has resumed.
		String titleText = getTitleText();
		if (titleText != null) {
			Analytics.trackScreen(titleText);
		}
	}

	@Override
	public void onDestroy() {
		// Catches a registration left in place when a pause happened during a progress dialog.
		if (busRegistered) {
			BusProvider.getInstance().unregister(this);
		}
		super.onDestroy();
	}

	/** Sync hooks a screen that follows sync re-declares with @Subscribe; nothing by default. */
	public void onVaultUpdated(VaultUpdatedEvent event) {
	}

	public void onSyncStatus(SyncStatusEvent event) {
	}

	public void onDeviceJoined(DeviceJoinedEvent event) {
	}

	public void onMasterPasswordRequired(MasterPasswordRequiredEvent event) {
	}

	public void onDecryptFailed(BusEvents.DecryptFailedEvent data) {
	}

	/**
	 * Only views whose layout params carry margins change; other views are left alone.
	 */
	public void setMargins(View v) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			// Sets the left and right margins from the dimension and zeroes the top and bottom.
			p.setMargins((int) ((getResources().getDimension(R.dimen.boundary_threshold))), 0, (int) ((getResources().getDimension(R.dimen.boundary_threshold))), 0);
			v.requestLayout();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);

		// The dimension is re-read for the new configuration, so margins are reapplied.
		if(!this.getClass().equals(MainActivity.class)) {
			final View linearLayout = findViewById(R.id.content_linear_layout);
			if (linearLayout != null) {
				setMargins(linearLayout);
			}

			if (this.getClass().equals(HomeActivity.class)) {
				final View pagerCardLayout = findViewById(R.id.content_pager_card_layout);
				if (pagerCardLayout != null) {
					setMargins(pagerCardLayout);
				}
			}
		}

		getWindow().setBackgroundDrawableResource(R.drawable.background);

	}

}
