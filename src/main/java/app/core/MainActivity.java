/*
 * Hosts the main vault screen. It holds a three-tab pager (license, vault list with its
 * active-entry count, and status), a navigation drawer whose entries launch other screens, and a
 * coloured header that reflects the best sync ticket. setupViews builds all of this. It then
 * either waits for an unlock, hiding the pager and blocking touches until a VaultUpdatedEvent
 * arrives, or starts billing and the license-terms check at once; the loaded flag records which
 * path is active. Bus subscribers react to password, decryption, alert and sync events by
 * redrawing the header or tabs, asking for a password, or leaving the screen. A per-instance
 * ticketHandled flag limits license verification and expiry warnings to one pass, and every
 * startActivity call made on this activity disables the drawer and starts the target 200 ms later.
 */
package app.core;

import android.app.Fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.key.internal.http.HttpClient;
import com.telteno.key.internal.pojo.Blob;
import com.telteno.key.internal.pojo.ServiceProvider;
import com.telteno.key.internal.pojo.Ticket;
import com.telteno.key.internal.pojo.VoucherDescriptor;
import com.telteno.key.mainscreens.ActivityMain;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AutoLockActivity {

	/**
	 * Static so that showListTab and the static TabPagerAdapter, which have no activity reference,
	 * can reach it. It holds the pager of whichever instance ran setupViews last.
	 */
	private static PagerView pager;

	private SlidingTabStrip tabStrip;

	/**
	 * True when the vault is already open on arrival. False makes setupViews hide the pager and
	 * load records, and onUnlocked sets it back to true. While it is false, onPause leaves the
	 * screen and onResume skips its refresh.
	 */
	private boolean loaded = true;

	private ProgressBar progressBar;

	/**
	 * Returned unchanged by getTitleText.
	 */
	private static String screenName = "Main view";

	NavDrawerLayout drawerLayout;

	/**
	 * Holds the three tabs in the order setupViews adds them. updateTitle, showListTab,
	 * onNewIntent and refreshStatusTab rely on positions 0, 1 and 2.
	 */
	TabPagerAdapter pagerAdapter;
	private ActionBarDrawerToggle drawerHelper;
    private RelativeLayout headerLayout;

    /**
     * Kept so that a later EULA response does not stack a second dialog while one is still
     * showing, and so that the OK listener can dismiss it.
     */
    AlertDialog licenseDialog;

	/** The synced vault that the password prompt was last answered for. */
	private Blob answeredBlob;

	/**
	 * This is set only at the very end of setupViews, so an early return leaves it null. onDestroy
	 * clears it again.
	 */
	public static MainActivity instance=null;

	@Override
	protected final int getLayoutResId() {
        return R.layout.main_activity;
    }

	/**
	 * Runs the whole screen setup in a fixed order: early exit on an EXIT extra, tabs and pager,
	 * drawer listeners, header, then either the locked-load path or the billing and license path,
	 * and finally the rating prompt. The tab strip is bound to the pager only after all three tabs
	 * exist. headerLayout and drawerLayout must be found before updateHeader runs.
	 */
	@Override
	protected final void setupViews() {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		findViewById(R.id.main_toolbar).setVisibility(View.GONE);
		Intent intent = getIntent();
        final AppSession session = AppSession.getInstance();

        // Finishing here returns before any view is bound, so drawerLayout and headerLayout stay
        // null for this instance.
        if (intent.getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}

        // A missing isloaded extra counts as loaded.
        loaded = intent.getBooleanExtra("isloaded", true);

		progressBar = (ProgressBar) findViewById(R.id.mainprogress);

		pager = (PagerView) findViewById(R.id.pager_view);
        // Keeps up to 3 pages on each side alive, so all three tabs stay created once they have
        // been visited.
        pager.setOffscreenPageLimit(3);
		// A null localRecords means the session has no vault data. The screen then opens
		// ActivityMain and leaves, but setup still runs to the end, and the overridden
		// startActivity performs the actual start 200 ms later.
		boolean synced = session.localRecords != null;
        if (!synced) {
            startActivity(new Intent(this, ActivityMain.class));
            ActivityNavigator.navigateAway(this);
		}
        pagerAdapter = new TabPagerAdapter(this);

		final String masterPassword = intent.getStringExtra("masterpassword");

		// Tab 0. Each add is followed by notifyDataSetChanged so that the adapter's count matches
		// the list.
		pagerAdapter.tabs.add(new TabPagerAdapter.TabInfo(LicenseFragment.class, getResources().getString(R.string.license_tab_name)));
        pagerAdapter.notifyDataSetChanged();

        // Tab 1. Its title carries the active-entry count: a vault with 7 active entries gets the
        // vault tab name followed by " (7)". updateTitle later rewrites only the strip's label,
        // not this stored title.
        pagerAdapter.tabs.add(new TabPagerAdapter.TabInfo(VaultListFragment.class, getResources().getString(R.string.vault_tab_name) +
                " (" + AppSession.getInstance().countActiveEntries() + ")"));
        pagerAdapter.notifyDataSetChanged();

        // Tab 2, the position refreshStatusTab looks up.
        pagerAdapter.tabs.add(new TabPagerAdapter.TabInfo(StatusFragment.class, "Status"));
        pagerAdapter.notifyDataSetChanged();
        tabStrip = (SlidingTabStrip) findViewById(R.id.sliding_tabs);

		// Customize tab strip
		tabStrip.setTabTextSize((int) getResources().getDimension(R.dimen.tab_text_size));
		// The selected-tab indicator takes its colour from the resource, and equal distribution
		// spreads the three tabs across the full strip width.
		tabStrip.setSelectedIndicatorColors(ColorResolver.getColor(this, R.color.mainnews_item_bg_color));
		tabStrip.setDistributeEvenly(true);

		pager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(pager);
		// Only a page that is a VaultListFragment reacts to a click, by scrolling its list back to
		// the first row; clicks on the other tabs do nothing.
		tabStrip.setTabClickListener(new TabClickListener() {

            @Override
            public void onTabClicked(int tab) {
                // Scroll to the top of the tab
                Fragment page = pagerAdapter.getItem(tab);
                VaultListFragment fragment = page instanceof VaultListFragment ? (VaultListFragment) page : null;
                if (fragment != null) {
                    fragment.listView.scrollToPosition(0);
                }
            }
        });

        // A stored main_screen value of 1 opens the vault list tab; any other value opens the
        // license tab.
        if (PreferenceStore.getInt("main_screen") == 1) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }

        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);

        // get our view from xml
        drawerLayout = (NavDrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle does nothing on open or close except invalidate the options menu, so the menu
        // is rebuilt for the new drawer state.
        drawerHelper = new ActionBarDrawerToggle(this, drawerLayout) {
            @Override
            public void onDrawerOpened() {
                MainActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed() {
                MainActivity.this.invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerHelper);
		// The main entry only closes the start-side drawer, since this screen is already showing.
		// A layout without a drawer on that side raises IllegalArgumentException instead.
		drawerLayout.findViewById(R.id.menu_main).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                View drawerView = drawerLayout.findDrawerWithGravity(Gravity.START);
                if (drawerView == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity LEFT");
                }
                drawerLayout.closeDrawer(drawerView);
			}
		});
		drawerLayout.findViewById(R.id.menu_rec).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // With at least one ticket the entry shows this device's join code, otherwise it
                // joins another device's account. The extra tells the join screen whether recovery
                // info already exists.
                Class activityClass = !TicketStore.getSyncTickets().isEmpty() ? ConnectDevicesPremiumView.class : RegisterActivity.class;
                Intent intent = new Intent(MainActivity.this, activityClass);
                intent.putExtra("recoverycreated", AppSession.getInstance().hasRecoveryInfo);
                startActivity(intent);
            }
		});

        drawerLayout.findViewById(R.id.menu_alerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AlertStats.class));
            }
        });

		drawerLayout.findViewById(R.id.menu_help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
            }
        });

        // The side button opens the master password change screen.
        drawerLayout.findViewById(R.id.pro_side_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ChangeMasterPasswordActivity.class));
            }
        });

		// The about entry opens ReportActivity, but updateHeader hides this entry on every redraw.
		drawerLayout.findViewById(R.id.menu_about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ReportActivity.class));
			}
		});

		drawerLayout.findViewById(R.id.menu_lock).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LockActivity.class);
                intent.putExtra("LOCK", true);
                startActivity(intent);
            }
        });

        // The drawer's account entry and the header's upgrade button both lead to the same
        // purchase screen.
        drawerLayout.findViewById(R.id.menu_account).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountActions.openPurchaseScreen(MainActivity.this);
            }
        });

		drawerLayout.findViewById(R.id.header_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountActions.openPurchaseScreen(MainActivity.this);
            }
        });

		if ("True".equalsIgnoreCase("false")) {
			drawerLayout.findViewById(R.id.menu_alerts).setVisibility(View.GONE);
		}

        // Only a screen that arrives unlocked draws the header here. It passes allowAction false
        // so that no verification or expiry warning starts yet; the locked path draws the header
        // in onUnlocked instead.
        if (loaded) {
            updateHeader(false);
        }

        // On tablets the header's left column takes its width from the header_left_width
        // dimension; onConfigurationChanged reapplies it after each configuration change.
        if (getResources().getBoolean(R.bool.is_tablet)) {
			View leftBar = findViewById(R.id.header_left);
			setViewWidth(leftBar);
		}
		// Locked path: show a tinted spinner, hide the pager and make the window ignore touches
		// until onUnlocked restores them.
		if (!loaded) {
			Handler mainHandler = new Handler(Looper.getMainLooper());

			progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);

			progressBar.setVisibility(View.VISIBLE);

			pager.setVisibility(View.INVISIBLE);

            if (!loaded) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // Resets the session to an empty vault before the reload: an empty record set, no
            // cached data, the three sync flags cleared and limit 3. onFailToDecryptLocalData
            // repeats the same reset. Any exception is only printed, so setup continues.
            try {
                AppSession clearedSession = AppSession.getInstance();
                clearedSession.localRecords = new RecordSet();
                clearedSession.cachedData = null;
                LockState syncProgress = clearedSession.syncState;
                syncProgress.flags[0] = false;
                syncProgress.flags[1] = false;
                syncProgress.flags[2] = false;
                syncProgress.limit = 3;
			} catch (Exception e2) {
                e2.printStackTrace();
			}

			// The delayed post on the main looper runs loadRecords after setupViews has returned.
			// It uses the master password from the launching intent, which is null when the extra
			// is missing.
			Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    AppSession.getInstance().loadRecords(masterPassword);
                }
            };

			mainHandler.postDelayed(runnable, 300L);
		} else {
			// Loaded path: billing setup runs off the main thread, and the license terms are
			// checked at once, bypassing the 24-hour throttle.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					DeviceSyncer.initBilling(MainActivity.this);
					return null;
				}
			}.execute();
			checkLicenseTerms(true);
		}

		// The rating helper is configured field by field. Its prompt text is overwritten by
		// rate_app_text below, and it counts launches against a threshold of 14 with exponential
		// repeats.
		AppRateHelper appRateHelper = new AppRateHelper(this);
		appRateHelper.text = getString(AppRateResources.string.dra_rate_app);
		appRateHelper.prefs = getSharedPreferences("app_rate_prefs", Context.MODE_PRIVATE);
		appRateHelper.editor = appRateHelper.prefs.edit();
		appRateHelper.packageName = getPackageName();
		appRateHelper.text = appRateHelper.activity.getString(R.string.rate_app_text);
		appRateHelper.launchThreshold = 14;
		appRateHelper.repeatMode = RepeatMode.EXPONENTIAL;

		// Decide whether the rating prompt should be shown
		boolean showRatePrompt = false;
		// Passes when the stored last_crash time is not after the current time and monitor_total
		// is not negative. Unset values read as 0 and pass.
		if (System.currentTimeMillis() - appRateHelper.prefs.getLong("last_crash", 0L) >= 0L
				&& appRateHelper.prefs.getLong("monitor_total", 0L) >= 0L) {
			Context context = appRateHelper.activity;
			boolean online;
			// Without the network-state permission, the device is treated as online rather than
			// suppressing the prompt.
			if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				online = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
			} else {
				online = true;
			}
			if (online) {
				boolean counted;
				// A last_count_update stamp in the future skips counting for this launch.
				// Otherwise the count goes up by one and the stamp moves to now. apply() updates
				// the in-memory preferences at once, so the reads below already see the new count.
				if (System.currentTimeMillis() - appRateHelper.prefs.getLong("last_count_update", 0L) < 0L) {
					counted = false;
				} else {
					appRateHelper.editor.putInt("count", appRateHelper.prefs.getInt("count", 0) + 1);
					appRateHelper.editor.putLong("last_count_update", System.currentTimeMillis());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						appRateHelper.editor.apply();
					} else {
						appRateHelper.editor.commit();
					}
					counted = true;
				}
				if (counted) {
					// An install time later than now suppresses the prompt, and releases before
					// Gingerbread skip this check. The lookup falls back to the activity's own
					// package name when the configured name yields no date.
					boolean installedInFuture = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						Date date = CameraHolder.getInstallTime(appRateHelper.activity.getPackageManager(), appRateHelper.packageName);
						Date installDate = date == null
								? CameraHolder.getInstallTime(appRateHelper.activity.getPackageManager(), appRateHelper.activity.getPackageName())
								: date;
						installedInFuture = new Date().getTime() - installDate.getTime() < 0L;
					}
					if (!installedInFuture) {
						// On the first counted launch elapsed_time is set once, and a count above
						// the threshold is clamped down to 14 so that the prompt can still fall on
						// a threshold match.
						if (!appRateHelper.prefs.getBoolean("elapsed_time", false)) {
							appRateHelper.editor.putBoolean("elapsed_time", true);
							if (appRateHelper.prefs.getInt("count", 5) > appRateHelper.launchThreshold) {
								appRateHelper.editor.putInt("count", appRateHelper.launchThreshold);
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								appRateHelper.editor.apply();
							} else {
								appRateHelper.editor.commit();
							}
						}
						// Once clicked is stored as true, no prompt is shown again.
						if (!appRateHelper.prefs.getBoolean("clicked", false)) {
							int count = appRateHelper.prefs.getInt("count", 0);
							// Reaching exactly the threshold shows the prompt whatever the repeat
							// mode. With 14, the 14th counted launch qualifies here.
							if (count == appRateHelper.launchThreshold) {
								showRatePrompt = true;
							} else if (appRateHelper.repeatMode == RepeatMode.LINEAR && count % appRateHelper.launchThreshold == 0) {
								showRatePrompt = true;
							} else if (appRateHelper.repeatMode == RepeatMode.EXPONENTIAL && count % appRateHelper.launchThreshold == 0) {
								int multiple = count / appRateHelper.launchThreshold;
								showRatePrompt = (multiple & multiple - 1) == 0;
							}
						}
					}
				}
			}
		}

        if (showRatePrompt) {
			// The prompt view is inflated without a parent. Its container is then pinned to the
			// bottom of whichever FrameLayout or RelativeLayout wraps it.
			appRateHelper.mainView = (ViewGroup) appRateHelper.activity.getLayoutInflater().inflate(AppRateResources.layout.app_rate, null);
			View closeButton = appRateHelper.mainView.findViewById(AppRateResources.id.dar_close);
			TextView rateElement = (TextView) appRateHelper.mainView.findViewById(AppRateResources.id.dar_rate_element);
			ViewGroup container = (ViewGroup) appRateHelper.mainView.findViewById(AppRateResources.id.dar_container);
			if (container != null) {
				if (container.getParent() instanceof FrameLayout) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
					layoutParams.gravity = Gravity.BOTTOM;
					container.setLayoutParams(layoutParams);
				} else if (container.getParent() instanceof RelativeLayout) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					container.setLayoutParams(layoutParams);
				}
			}
			// Tapping the text runs the rate listener for the configured package, and the close
			// button uses the helper itself as its listener.
			if (rateElement != null) {
				rateElement.setText(appRateHelper.text);
				String packageName = appRateHelper.packageName;
				rateElement.setOnClickListener(new AppRateHelper.RateClickListener(appRateHelper, packageName));
			}
			if (closeButton != null) {
				closeButton.setOnClickListener(appRateHelper);
			}
			// The light theme uses a black close icon, black text, a translucent white background
			// and the light button selector. Any other theme clears the icon's tint, keeps the
			// text colour and uses a translucent black background with the dark selector.
			if (appRateHelper.theme == RateTheme.LIGHT) {
				PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
				Drawable drawable = appRateHelper.activity.getResources().getDrawable(AppRateResources.drawable.ic_action_remove);
				drawable.setColorFilter(0xFF000000, mode);
				((ImageView) closeButton).setImageDrawable(drawable);
				rateElement.setTextColor(0xFF000000);
				container.setBackgroundColor(0x88FFFFFF);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					closeButton.setBackground(appRateHelper.activity.getResources().getDrawable(AppRateResources.drawable.selectable_button_light));
				} else {
					closeButton.setBackgroundDrawable(appRateHelper.activity.getResources().getDrawable(AppRateResources.drawable.selectable_button_light));
				}
			} else {
				Drawable drawable = appRateHelper.activity.getResources().getDrawable(AppRateResources.drawable.ic_action_remove);
				drawable.clearColorFilter();
				((ImageView) closeButton).setImageDrawable(drawable);
				container.setBackgroundColor(0xAA000000);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					closeButton.setBackground(appRateHelper.activity.getResources().getDrawable(AppRateResources.drawable.selectable_button_dark));
				} else {
					closeButton.setBackgroundDrawable(appRateHelper.activity.getResources().getDrawable(AppRateResources.drawable.selectable_button_dark));
				}
			}
			// Keep the prompt clear of a translucent navigation bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && container != null
					&& (appRateHelper.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) {
				// The code treats rotations 0 and 2 as having the navigation bar at the bottom, so
				// its height becomes the bottom margin. It treats rotations 1 and 3 as having the
				// bar at the side, so its width becomes the right margin. When
				// config_showNavigationBar is missing or false, or the dimension is missing, the
				// margin is 0.
				int rotation = ((WindowManager) appRateHelper.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
				ViewGroup.MarginLayoutParams params = null;
				if (container.getParent() instanceof FrameLayout) {
					params = (FrameLayout.LayoutParams) container.getLayoutParams();
				} else if (container.getParent() instanceof RelativeLayout) {
					params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				}
				if (params != null) {
					switch (rotation) {
					case 0:
					case 2: {
						Activity activity = appRateHelper.activity;
						Resources resources = activity.getResources();
						int showNavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
						int navigationBarSize;
						if (showNavigationBarId <= 0 || !resources.getBoolean(showNavigationBarId)) {
							navigationBarSize = 0;
						} else {
							Resources sizeResources = activity.getResources();
							int sizeId = sizeResources.getIdentifier("navigation_bar_height", "dimen", "android");
							navigationBarSize = sizeId > 0 ? sizeResources.getDimensionPixelSize(sizeId) : 0;
						}
						params.bottomMargin = navigationBarSize;
						container.setLayoutParams(params);
						break;
					}
					case 1:
					case 3: {
						Activity activity = appRateHelper.activity;
						Resources resources = activity.getResources();
						int showNavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
						int navigationBarSize;
						if (showNavigationBarId <= 0 || !resources.getBoolean(showNavigationBarId)) {
							navigationBarSize = 0;
						} else {
							Resources sizeResources = activity.getResources();
							int sizeId = sizeResources.getIdentifier("navigation_bar_width", "dimen", "android");
							navigationBarSize = sizeId > 0 ? sizeResources.getDimensionPixelSize(sizeId) : 0;
						}
						params.rightMargin = navigationBarSize;
						container.setLayoutParams(params);
						break;
					}
					default:
						break;
					}
				}
			}
			appRateHelper.showView(appRateHelper.mainView);
		}
		instance=this;
	}

	/**
	 * Rewrites only the vault tab's label, child 1 of the strip's tab container, with the current
	 * active-entry count. For example, 3 remaining entries give the vault tab name plus " (3)".
	 */
	private void updateTitle() {
		int entries = AppSession.getInstance().countActiveEntries();
        ((TextView) tabStrip.tabContainer.getChildAt(1)).setText(getResources().getString(R.string.vault_tab_name) + " (" + entries + ")");
        pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Each startActivity call on this activity first disables the drawer, then starts the target
	 * 200 ms later through a Handler on the calling thread's looper. onResume enables the drawer
	 * again when the screen returns.
	 */
	@Override
	public void startActivity(final Intent intent) {
        // Setup may leave for ActivityMain before the drawer is bound.
        if (drawerLayout != null) {
            drawerLayout.setDrawerEnabled(false);
        }
        Runnable navigateToNextActivity = new Runnable() {
            @Override
            public void run() {
                MainActivity.super.startActivity(intent);
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(navigateToNextActivity, 200L);
    }

	/**
	 * The action opens the recovery code screen. The text may wrap to 6 lines and stays on screen for 8000 ms.
	 */
	private void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.root_snack), message, 0);
        snackbar.setBackgroundColor(ColorResolver.getColor(this, R.color.snackbar_bg_color));
        snackbar.setAction(R.string.msg_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DetailsActivity.class));
            }
        });

        // The text view is found inside the snackbar's own view so that its line limit and colour
        // can be set. Every snackbar in this activity repeats this styling.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(6);

        tv.setTextColor(ColorResolver.getColor(this, R.color.snackbar_txt_and_action_color));

        snackbar.setDuration(8000);

		snackbar.show();
    }

    /**
     * updateHeader shows this promo once for a pending activeVoucher value when no sync ticket
     * exists. Its action opens ReferralActivity.
     */
    private void showPremiumPromo() {
            String message = getResources().getString(R.string.upgrade_snack_promo, "KEY PREMIUM");
            final String premium = getResources().getString(R.string.select_hint_header);

        Snackbar snackbar = Snackbar.make(findViewById(R.id.root_snack), message, 0);

        snackbar.setBackgroundColor(ColorResolver.getColor(this, R.color.snackbar_bg_color));
            snackbar.setAction(premium, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ReferralActivity.class));
				}
            });

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(6);

        tv.setTextColor(ColorResolver.getColor(this, R.color.snackbar_txt_and_action_color));

        snackbar.setDuration(8000);

        snackbar.show();
	}

	/**
	 * Warns only when 30 or fewer days remain. For example, 12 days left formats the removal
	 * warning with 12, and the action passes updatesubscription and leftdays=12 to
	 * SuccessActivity. ticketHandled is set either way, so updateHeader starts no further
	 * verification or warning for this instance until an onError with code "2" clears it.
	 */
	private void showExpiryWarning(Ticket ticket) {

        final int daysLeft = ticket.getDaysLeft();
        if (daysLeft <= 30) {
            final String remainingDays = String.format(getString(R.string.removal_warning_msg), daysLeft);
            String premium = getString(R.string.select_hint_header);

			Snackbar snackbar = Snackbar.make(findViewById(R.id.root_snack), remainingDays, 0);

            snackbar.setBackgroundColor(ColorResolver.getColor(this, R.color.snackbar_bg_color));
			snackbar.setAction(premium.toUpperCase(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, SuccessActivity.class);
                    intent.putExtra("updatesubscription", true);
                    intent.putExtra("leftdays", daysLeft);
                    startActivity(intent);
                }
            });

            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setMaxLines(6);

            tv.setTextColor(ColorResolver.getColor(this, R.color.snackbar_txt_and_action_color));

            snackbar.setDuration(8000);

            snackbar.show();

        }
		ticketHandled = true;
	}

	@Override
	public void onResume() {
        super.onResume();
        // Leaving through startActivity disabled the drawer; it is back in use on return.
        drawerLayout.setDrawerEnabled(true);
		// Only a loaded screen refreshes. At most one snackbar shows, chosen in this order: no
		// active entries, then missing recovery info, then no sync tickets with an offer to
		// activate.
		if (loaded) {

			final AppSession session = AppSession.getInstance();
			if (session.countActiveEntries() == 0) {
				showInfoSnackbar(findViewById(R.id.root_snack), getString(R.string.no_active), 6000);
			} else if (!session.hasRecoveryInfo) {
				showMessage(getString(R.string.no_recovery));
            } else if (TicketStore.getSyncTickets().isEmpty()) {
				String premiumPromo = getResources().getString(R.string.free_upgrade_available);
				String activateText = getResources().getString(R.string.activate_product_btn);

                Snackbar snackbar = Snackbar.make(findViewById(R.id.root_snack), premiumPromo, 0);

                snackbar.setBackgroundColor(ColorResolver.getColor(this, R.color.snackbar_bg_color));
				snackbar.setAction(activateText, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, ReferralActivity.class));
					}
				});

                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setMaxLines(6);

                tv.setTextColor(ColorResolver.getColor(this, R.color.snackbar_txt_and_action_color));

                snackbar.setDuration(8000);

				snackbar.show();
			}

			// Redraws the tab count and the header with allowAction true, so a pending
			// verification or expiry warning can start here. It then refreshes records and runs
			// the throttled license check.
			updateTitle();

			updateHeader(true);

			session.fetchRecords();

			checkLicenseTerms(false);

		}

	}

	/**
	 * An empty alert_eula_update stamp or showImmediately forces a check. Otherwise at least
	 * 86400000 ms (24 hours) must have passed since the stored stamp: a stamp 90000000 ms old
	 * triggers a check, while one 3600000 ms old does not.
	 */
	private void checkLicenseTerms(boolean showImmediately) {
		boolean show = false;
		final String lastUpdatedTimeS = PreferenceStore.getString("alert_eula_update");
		if (showImmediately || lastUpdatedTimeS.isEmpty()) {
			show = true;
		} else {
			if (lastUpdatedTimeS.isEmpty()) {
				show = true;
			} else {
				long lastUpdatedTime = Long.valueOf(lastUpdatedTimeS);
				long currentTimeMillis = System.currentTimeMillis();
				long delta = currentTimeMillis - lastUpdatedTime;
				if (delta >= 86400000L) {
					show = true;
				}
			}
		}
		if (show) {
			// Alert fetching starts together with the check, but only while the header's alerts
			// entry is visible.
			View view = headerLayout.findViewById(R.id.menu_alerts);
			if (view.getVisibility() != View.GONE) {
				TwitterAlertSync.startAlerts(false);
			}
			// The EULA version request is asynchronous. Its response compares the server's version
			// with the stored license_term_version, and a failure is ignored.
			HttpClient.getEulaService().getEulaVersion(new Callback<Object>() {
                @Override
                public void onResponse(Object response, ResponseInfo responseInfo) {
                    final JsonObject jsonObject = new Gson().toJsonTree(response).getAsJsonObject();
                    final String eulaVersion = jsonObject.get("version").getAsString();
                    String storeEulaVersion = PreferenceStore.getString("license_term_version");

                    //If default value is not there, then set.
                    if (storeEulaVersion.isEmpty()) {
                        storeEulaVersion = "2013-07-01";
                        PreferenceStore.putString("license_term_version", "2013-07-01");
                    }

                    // When the stored value equals "4.8.9", the server's version is stored and no
                    // dialog is shown.
                    if (storeEulaVersion.equalsIgnoreCase("4.8.9")) {
                        PreferenceStore.putString("license_term_version", eulaVersion);
						return;
					}

                    // The dialog appears only when isNewerVersion reports the server's version as
                    // newer and no license dialog is already showing.
                    boolean isNewerVersion = ClipboardHelper.isNewerVersion(storeEulaVersion, eulaVersion);

                    if (isNewerVersion && (licenseDialog == null || !licenseDialog.isShowing())) {
                        AlertDialog.Builder termsDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        LayoutInflater eulaLayoutInflater = MainActivity.this.getLayoutInflater();
                        final View eulaLayout = eulaLayoutInflater.inflate(R.layout.eula_dialog, (ViewGroup) findViewById(R.id.eula_dialog_parent), false);
                        termsDialogBuilder.setView(eulaLayout);
                        licenseDialog = termsDialogBuilder.create();
                        // Set the title
                        TextView dialogTitle = (TextView) eulaLayout.findViewById(R.id.eula_title);
                        dialogTitle.setText(getString(R.string.title_license, "Password Protection"));

                        //Set the text
                        TextView dialogText = (TextView) eulaLayout.findViewById(R.id.eula_message);
                        dialogText.setText(Html.fromHtml(getResources().getString(R.string.license_terms_desc,
                                getResources().getString(R.string.company_name))));
                        dialogText.setMovementMethod(LinkMovementMethod.getInstance());

                        final String privacyPolicyLink = getResources().getString(R.string.privacy_policy_url);

                        final TextView privacyText = (TextView) eulaLayout.findViewById(R.id.eula_privacy_policy);

                        // Set the privacy policy text
                        String header = getResources().getString(R.string.privacy_policy_header);
                        String content = getResources().getString(R.string.privacy_policy_text, privacyPolicyLink);
                        String policy = header + " " + content;
                        privacyText.setText(Html.fromHtml(policy));

                        // Make the links clickable
                        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

                        // Set the ok button listener
                        Button eulaOk = (Button) eulaLayout.findViewById(R.id.eula_ok_button);
                        // Accepting stores the server's version, so later responses with the same
                        // version show nothing. Closing the dialog any other way keeps the old
                        // version, so the dialog can appear again on the next check.
                        eulaOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PreferenceStore.putString("license_term_version", eulaVersion);
                                try {
                                    Analytics.trackEvent("license_terms", "ok_button",
                                            new JSONObject().put("version", eulaVersion));
                                } catch (JSONException e) {
                                }
                                licenseDialog.dismiss();
                            }
                        });

                        // A BadTokenException, raised when the activity's window is gone by the
                        // time the response arrives, is swallowed so the callback does not crash.
                        try {
                            licenseDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                        }

                        try {
                            Analytics.trackEvent("license_terms", new JSONObject().put("version", eulaVersion));
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onFailure(ErrorInfo error) {
                }
            });
			// The stamp is written when the request is sent, not when it is answered, so even a
			// failed request starts a new 24-hour wait for the throttled check.
			PreferenceStore.putString("alert_eula_update", String.valueOf(System.currentTimeMillis()));
		}
    }

    @Override
	public void onDestroy() {
        instance = null;
        super.onDestroy();
	}

	/**
	 * Per-instance gate for updateHeader's verification and expiry warning. showExpiryWarning and
	 * a successful verification set it; only an onError with message "2" clears it.
	 */
	private boolean ticketHandled = false;

	/**
	 * First resets the header to its no-ticket look: upgrade button, arrow, title and expiry view
	 * hidden, default background, and the about entry hidden. It then restyles the header by the
	 * best ticket's product id. key.license takes the provider's icon and colour, key.psb_license
	 * changes no styling, key.voucher takes the voucher's logo, colour and title, and any other id
	 * keeps the reset look. allowAction false only redraws; true also lets an unhandled ticket
	 * start verification or an expiry warning.
	 */
	public void updateHeader(boolean allowAction) {
        final TextView caption = (TextView) headerLayout.findViewById(R.id.header_caption);
        final TextView headerTitle = (TextView) headerLayout.findViewById(R.id.header_title);
        final ImageView logoImage = (ImageView) headerLayout.findViewById(R.id.home_logo_image);
        final ImageView arrow = (ImageView) headerLayout.findViewById(R.id.header_arrow);
        View upgradeButton = headerLayout.findViewById(R.id.header_button);
        final View verticalLine = headerLayout.findViewById(R.id.focus_view);

        upgradeButton.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.GONE);
        headerTitle.setVisibility(View.GONE);
        headerLayout.findViewById(R.id.expire).setVisibility(View.GONE);
        headerLayout.setBackgroundColor(ColorResolver.getColor(this, R.color.header_background_no_voucher));

        drawerLayout.findViewById(R.id.menu_about).setVisibility(View.GONE);
        boolean hasTicket = !TicketStore.getSyncTickets().isEmpty();

        if (hasTicket) {
            Ticket ticket = TicketStore.findBestTicket();

            final String vid = ticket.getVoucherId();
            final String productId = ticket.getProduct();

            if (productId.equalsIgnoreCase("key.license")) {

                arrow.setVisibility(View.GONE);
                ProviderRegistry registry = ProviderRegistry.getInstance();
                ServiceProvider provider = registry.findProvider(vid);
                // An unknown voucher id falls back to a new ServiceProvider, so the name, icon and
                // colour getters below still have an object.
                if (provider == null) {
                    provider = new ServiceProvider();
                }


				// Only a provider named retail, ignoring case, keeps the alerts entry in the
				// header. Hiding the entry also hides the unread count below and stops
				// checkLicenseTerms from starting alerts.
				if (!provider.getProviderName().equalsIgnoreCase("retail")) {
					// hide alert
					headerLayout.findViewById(R.id.menu_alerts).setVisibility(View.GONE);
				}

				logoImage.setImageDrawable(ColorResolver.getDrawable(this, provider.getProviderIcon()));
                logoImage.clearColorFilter();
                headerLayout.setBackgroundColor(Color.parseColor(provider.getProviderColor()));
                verticalLine.setBackgroundColor(ColorResolver.getColor(this, R.color.logo_focus_view_vertical_color));

                // A subscription length of "-1" sends the ticket for verification.
                // verifyPsbLicense gets the best ticket only when its id is key.psb_license,
                // otherwise null. On success the gate closes, and a re-read psb ticket with a
                // length other than "-1" gets an expiry warning. Error "2" reopens the gate and
                // redraws with allowAction false, so the callback cannot start another
                // verification.
                if (!ticketHandled && allowAction && ticket.getSubscriptionLength().equalsIgnoreCase("-1")) {
                    AppSession session = AppSession.getInstance();
                    Ticket bestTicket = TicketStore.findBestTicket();
                    session.verifyPsbLicense(bestTicket != null && bestTicket.getId().equalsIgnoreCase("key.psb_license") ? bestTicket : null, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            ticketHandled = true;
                            Ticket ticket = TicketStore.findBestTicket();
                            if (ticket == null || !ticket.getId().equalsIgnoreCase("key.psb_license")) {
                                ticket = null;
                            }
                            if (ticket != null && !ticket.getSubscriptionLength().equalsIgnoreCase("-1")) {
                                showExpiryWarning(ticket);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (message.equalsIgnoreCase("2")) {
                                ticketHandled = false;
                                updateHeader(false);
                            }
                        }
                    });
                } else if (!ticketHandled && allowAction) {
					showExpiryWarning(ticket);
				}

			} else if (productId.equalsIgnoreCase("key.psb_license")) {
                // A psb ticket goes through verification whenever the gate is open, whatever its
                // subscription length, and the header keeps its reset look.
                if (!ticketHandled && allowAction) {
                    final AppSession session = AppSession.getInstance();
                    Ticket bestTicket = TicketStore.findBestTicket();
                    session.verifyPsbLicense(bestTicket != null && bestTicket.getId().equalsIgnoreCase("key.psb_license") ? bestTicket : null, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            ticketHandled = true;
                            Ticket ticket = TicketStore.findBestTicket();
                            if (ticket == null || !ticket.getId().equalsIgnoreCase("key.psb_license")) {
                                ticket = null;
                            }
                            if (ticket != null && !ticket.getSubscriptionLength().equalsIgnoreCase("-1")) {
                                showExpiryWarning(ticket);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (message.equalsIgnoreCase("2")) {
                                ticketHandled = false;
                                updateHeader(false);
                            }
                        }
                    });
                }
            } else if (productId.equalsIgnoreCase("key.voucher")) {
                // The voucher's descriptor supplies the logo, the prefix used as the logo's
                // content description, and the header colour.
                VoucherDescriptor descriptor = new VoucherRepository().getVoucher(vid);
                int logo = descriptor.getLogo();

                // The ic_kr logo is tinted white and drawn with a transparent divider; other logos
                // keep their own colours next to the standard divider colour.
                if (logo == R.drawable.ic_kr) {
                    verticalLine.setBackgroundColor(ColorResolver.getColor(this, android.R.color.transparent));
                    logoImage.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                } else {
                    verticalLine.setBackgroundColor(ColorResolver.getColor(this, R.color.logo_focus_view_vertical_color));
                }

                logoImage.setImageDrawable(ColorResolver.getDrawable(this, logo));
                logoImage.setContentDescription(descriptor.getPrefix());

		headerTitle.setText("KEY PREMIUM");
		// Hide the caption
		caption.setVisibility(View.GONE);

				upgradeButton.setVisibility(View.VISIBLE);

				// A voucher colour such as "#1E88E5" becomes the header background and keeps the
				// arrow hidden; an empty colour keeps the default background and shows the arrow.
				if (!descriptor.getColor().isEmpty()) {
					int color = Color.parseColor(descriptor.getColor());
                    headerLayout.setBackgroundColor(color);
                    arrow.setVisibility(View.GONE);
                } else {
                    arrow.setVisibility(View.VISIBLE);
                }
                // Same verification and warning rules as in the key.license branch.
                if (!ticketHandled && allowAction && ticket.getSubscriptionLength().equalsIgnoreCase("-1")) {
                    final AppSession session = AppSession.getInstance();
                    Ticket bestTicket = TicketStore.findBestTicket();
                    session.verifyPsbLicense(bestTicket != null && bestTicket.getId().equalsIgnoreCase("key.psb_license") ? bestTicket : null, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            ticketHandled = true;
                            Ticket ticket = TicketStore.findBestTicket();
                            if (ticket == null || !ticket.getId().equalsIgnoreCase("key.psb_license")) {
                                ticket = null;
                            }
                            if (ticket != null && !ticket.getSubscriptionLength().equalsIgnoreCase("-1")) {
                                showExpiryWarning(ticket);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (message.equalsIgnoreCase("2")) {
                                ticketHandled = false;
                                updateHeader(false);
                            }
                        }
                    });
                } else if (!ticketHandled && allowAction) {
                    showExpiryWarning(ticket);
                }
            }
        } else {
            // No sync ticket: the no-provider logo, a visible upgrade button, a transparent
            // divider and a caption joining the no-service and activate texts with a space.
            logoImage.setImageDrawable(ColorResolver.getDrawable(this, R.drawable.ic_licensing_noprovider));
            upgradeButton.setVisibility(View.VISIBLE);
            caption.setText(getResources().getString(R.string.no_service) + " " + getResources().getString(R.string.activate_product_text));
            verticalLine.setBackgroundColor(ColorResolver.getColor(this, android.R.color.transparent));
            // A non-empty activeVoucher preference triggers the premium promo once. Clearing it
            // right after stops later header redraws from repeating the promo.
            String PremiumCodePopup = PreferenceStore.getString("activeVoucher");

            if (!PremiumCodePopup.isEmpty()) {
                showPremiumPromo();
                PreferenceStore.putString("activeVoucher", "");
            }
        }
        // The unread badge is only updated while the alerts entry is visible. A count of 0 hides
        // it, and any other count, such as 3, is written into it and shown.
        if (headerLayout.findViewById(R.id.menu_alerts).getVisibility() != View.GONE) {
            if (AlertStats.unreadCount == 0) {
                headerLayout.findViewById(R.id.unread_alert_count_view).setVisibility(View.GONE);
            } else {
                TextView unreadAlertCount = (TextView) headerLayout.findViewById(R.id.unread_alert_count);
                unreadAlertCount.setText(String.valueOf(AlertStats.unreadCount));
                headerLayout.findViewById(R.id.unread_alert_count_view).setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Opens a dialog without a title offering two choices. Each choice starts CardActivity with
	 * CardType 1 or 2 and request code 2000, then closes the dialog. The request goes through the
	 * given fragment, so the result reaches that fragment's onActivityResult.
	 */
	public void showCardChooser(final Fragment fragment) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.card_chooser_dialog);
        RelativeLayout creditCardButton = (RelativeLayout) dialog.findViewById(R.id.btn_credit_card);
        creditCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CardActivity.class);
                intent.putExtra("CardType", 1);
                fragment.startActivityForResult(intent, 2000);
                dialog.dismiss();
            }
        });
        RelativeLayout chequeCardButton = (RelativeLayout) dialog.findViewById(R.id.btn_cheque_card);
        chequeCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CardActivity.class);
                intent.putExtra("CardType", 2);
                fragment.startActivityForResult(intent, 2000);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles intents delivered to the running instance. EXIT leaves the screen and LIST switches
     * the pager to the vault tab, and one intent can carry both.
     */
    @Override
	public void onNewIntent(Intent intent) {
        boolean exit = intent.getBooleanExtra("EXIT", false);
        if (exit) {
            ActivityNavigator.navigateAway(this);
        }
        boolean list = intent.getBooleanExtra("LIST", false);
        if (list) {
            pager.setCurrentItem(1);
        }
    }

	/**
	 * Asks for a master password when a synced vault cannot be decrypted, first closing any
	 * progress dialog. The event's blob is compared by reference with answeredBlob, so only a
	 * repeat request for the very same object counts as a wrong password.
	 */
	@Subscribe
	public void onUnableToDecryptBlob(final MasterPasswordRequiredEvent event) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		// Asked again for the vault just answered for: the password did not open it.
		if (event.blob == answeredBlob) {
			// The wrong-password notice is shown, and a fresh prompt still follows for another
			// attempt.
			showNotification(0, getString(R.string.sync_error_wrong_password), 0);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater li = getLayoutInflater();
		final View promptsView = li.inflate(R.layout.prompt_password, (ViewGroup) findViewById(R.id.eula_dialog_parent), false);
		builder.setView(promptsView);
		final AlertDialog dialog = builder.create();

		final EditText passwordInput = (EditText) promptsView.findViewById(R.id.password_input);

		promptsView.findViewById(R.id.btn_dialog_ok_master_password).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed password, which may be empty, is applied to the event's blob and
				// records. The blob is remembered afterwards, so the next request for it is
				// recognised as a failed attempt.
				String password = passwordInput.getText().toString();
				AppSession.getInstance().applyBlob(password, event.blob, event.records, true);
				dialog.dismiss();
				answeredBlob = event.blob;
			}
		});

		dialog.show();

		// The incorrect-password analytics event is logged each time the prompt opens, including
		// the first request for a blob.
		AuthError error = new AuthError("error-sync-devices", "WRONGMP", AuthError.ErrorType.USER, "Incorrect master password.");
		Analytics.logEvent("sync-devices", error);
	}

	@Subscribe
	public void onSessionExpired(PasswordCheck.PasswordFaultEvent e) {
        // A password fault sends the user to LockActivity, which starts 200 ms later through the
        // overridden startActivity, and leaves this screen.
        startActivity(new Intent(this, LockActivity.class));
        ActivityNavigator.navigateAway(this);
    }

	@Subscribe
	public void onFailToDecryptLocalData(BusEvents.DecryptFailedEvent event) {
        // The reason must match "FAIL_DECRIPT", ignoring case. After the 4000 ms snackbar is
        // dismissed, the session is reset just as in setupViews and the screen is left.
        if (!event.reason.isEmpty() && event.reason.equalsIgnoreCase("FAIL_DECRIPT")) {
            // The loading spinner is hidden so that the snackbar is the only thing shown while the
            // failure message is up.
            progressBar.setVisibility(View.GONE);
			String message = getString(R.string.no_data, "Password Protection");

			Snackbar snackbar = Snackbar.make(findViewById(R.id.root_snack), message, 0);

			TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setMaxLines(6);

            tv.setTextColor(ColorResolver.getColor(this, R.color.sync_snack_color));

            snackbar.setDuration(4000);

			snackbar.show();

			snackbar.addCallback(new Snackbar.SnackbarListener() {

                @Override
                public void onDismissed() {
                    resetAppData();
                }

                public void resetAppData() {
                    AppSession session = AppSession.getInstance();
                    session.localRecords = new RecordSet();
                    session.cachedData = null;
                    LockState syncProgress = session.syncState;
                    syncProgress.flags[0] = false;
                    syncProgress.flags[1] = false;
                    syncProgress.flags[2] = false;
                    syncProgress.limit = 3;
                    ActivityNavigator.navigateAway(MainActivity.this);
                }
            });

        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// A screen still waiting for its vault to load is left through navigateAway as soon as it
		// is paused.
		if (!loaded) {
			ActivityNavigator.navigateAway(this);
		}

	}

	/**
	 * Ends the locked path once the vault is updated. The spinner is hidden, the pager shown and
	 * touches allowed again. Then the header is drawn with actions, the tab count refreshed, the
	 * empty or recovery snackbar shown, records fetched, billing started in the background and the
	 * license checked at once. On an already loaded screen only the header and tab count are
	 * redrawn.
	 */
	@Subscribe
	public void onUnlocked(VaultUpdatedEvent event) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		if (!loaded) {

			progressBar.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
			// loaded is set before the window flags are chosen, so touches are re-enabled and
			// later events take the redraw-only branch.
			loaded = true;

			if (!loaded) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}

			updateHeader(true);
			updateTitle();

			if (TicketStore.getSyncTickets().isEmpty()) {
				DeviceSyncer.initBilling(this);
			}

			final AppSession session = AppSession.getInstance();
			if (session.countActiveEntries() == 0) {
				showInfoSnackbar(findViewById(R.id.root_snack), getString(R.string.no_active), 6000);
			} else if (!session.hasRecoveryInfo) {
				showMessage(getString(R.string.no_recovery));
			}

			session.fetchRecords();

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					DeviceSyncer.initBilling(MainActivity.this);
					return null;
				}
			}.execute();
			checkLicenseTerms(true);
		} else {
			updateHeader(true);
			updateTitle();
		}
	}

	@Subscribe
	public void onAlertsUpdated(AlertsEvent event) {
		// Only an alerts event without an error redraws the header, and that redraw triggers no
		// verification or warnings.
		if (event.error == null) {
			updateHeader(false);
		}
	}

	@Subscribe
	public void onSyncResult(SyncStatusEvent event) {
		// Status strings are compared ignoring case. Both known statuses rebuild the status tab,
		// the update error also shows a 3000 ms network snackbar, and any other status is ignored.
		if (event.status.equalsIgnoreCase("syncnoerror")) {
			pagerAdapter.refreshStatusTab();
			return;
		}
		if (event.status.equalsIgnoreCase("syncupdateerror")) {
			pagerAdapter.refreshStatusTab();
			showInfoSnackbar(findViewById(R.id.root_snack), getString(R.string.login_activity_err_nonet), 3000);
		}
	}

	@Override
	protected final String getTitleText() {
		return screenName;
	}

	/* **** Drawer menu operations **** */

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// drawerLayout stays null when setupViews returned early on EXIT, so the toggle is synced
		// only when setup got that far.
		if (drawerLayout != null) {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			drawerHelper.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration c) {
		super.onConfigurationChanged(c);
		if (drawerHelper != null) {
			// Reloads the up indicator from the current theme before resyncing the toggle. Unlike
			// setupViews, the header column width is then reapplied on phones too, from the
			// dimension that matches the new configuration.
			drawerHelper.homeAsUpIndicator = drawerHelper.delegate.getThemeUpIndicator();
			drawerHelper.syncState();
		}

		setViewWidth(findViewById(R.id.header_left));
	}

	private void setViewWidth(View leftView) {
		// The instanceof test is false only for null layout params, which leaves such a view
		// alone; otherwise the width is set and a new layout pass is requested.
		if (leftView.getLayoutParams() instanceof ViewGroup.LayoutParams) {
			leftView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.header_left_width);
			leftView.requestLayout();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item, with the drawer indicator enabled, is consumed by toggling the
		// drawer. Everything else returns false without reaching the superclass.
		if (drawerHelper != null) {
			boolean handled;
			if (item != null && item.getItemId() == android.R.id.home && drawerHelper.drawerIndicatorEnabled) {
				drawerHelper.toggle();
				handled = true;
			} else {
				handled = false;
			}
			if (handled) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu toggles the start-side drawer, and Back closes any open drawer or else leaves the
		// screen. Both keys are consumed, and all other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			View drawerView = drawerLayout.findDrawerWithGravity(Gravity.START);
			boolean isDrawerOpen = drawerView != null && NavDrawerLayout.isDrawerOpen(drawerView);
			if (isDrawerOpen) {
				View openDrawerView = drawerLayout.findDrawerWithGravity(Gravity.START);
				if (openDrawerView == null) {
					throw new IllegalArgumentException("No drawer view found with gravity LEFT");
				}
				drawerLayout.closeDrawer(openDrawerView);
			} else {
				drawerLayout.openDrawer();
			}

			break;

		case KeyEvent.KEYCODE_BACK:
			View drawerView2 = drawerLayout.findDrawerWithGravity(Gravity.START);
			boolean isDrawerOpen2 = drawerView2 != null && NavDrawerLayout.isDrawerOpen(drawerView2);
			if (isDrawerOpen2) {
				drawerLayout.closeDrawers();
			} else {
				ActivityNavigator.navigateAway(this);
			}

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	/* **** End drawer menu operations **** */

	public static void showListTab() {
		// Uses the static pager, so it switches the tab of the instance that ran setupViews most
		// recently.
		pager.setCurrentItem(1);
	}

	/**
	 * Titles and count come straight from the tabs list, so callers add a TabInfo and then call
	 * notifyDataSetChanged.
	 */
	final static class TabPagerAdapter extends PagerAdapterBase {

        final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

        private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        private final HostActivity host;

        public TabPagerAdapter(HostActivity host) {
            super(host.getFragmentManagerHelper());
			this.host = host;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
		}

		@Override
		public final int getCount() {
            return tabs.size();
		}

		/**
		 * Reuses a fragment already registered under the tag built from the pager id and position,
		 * for example "android:switcher:" plus the id plus ":1" for the vault tab. Only when none
		 * exists is a new one instantiated from the tab's class, without arguments.
		 */
		@Override
		public final Fragment getItem(int i) {
            TabInfo tab = tabs.get(i);
            FragmentManagerHelper fm = host.getFragmentManagerHelper();
            final int viewId = pager.getId();
            Fragment fragment = fm.findFragmentByTag("android:switcher:" + viewId + ":" + i);

            if (fragment == null) {
                fragment = Fragment.instantiate(host, tab.fragmentClass.getName(), null);
                fragments.add(fragment);
            }
            return fragment;
        }

        /**
         * Detaching and reattaching the status fragment at position 2 in one transaction rebuilds
         * its view. If that fragment was never created, there is nothing to refresh.
         */
        public final void refreshStatusTab() {
            FragmentManagerHelper fm = host.getFragmentManagerHelper();
            final int viewId = pager.getId();
            Fragment fragment = fm.findFragmentByTag("android:switcher:" + viewId + ":2");
            if (fragment == null) {
				return;
			}
			FragmentTxn transaction = host.getFragmentManagerHelper().beginTransaction();
            transaction.detach(fragment);
            transaction.attach(fragment);
            transaction.commit();
        }

        /**
         * Pairs a fragment class with the title shown on its tab.
         */
        static final class TabInfo {
            final Class<?> fragmentClass;
            String title;

            TabInfo(Class<?> fragmentClass, String title) {
                this.fragmentClass = fragmentClass;
                this.title = title;
            }
        }

        /**
         * Returning POSITION_NONE for every page marks all pages as changed each time
         * notifyDataSetChanged runs.
         */
        @Override
        public final int getItemPosition() {
            // force to update tabs
            return POSITION_NONE;
        }
    }

	/**
	 * Receives the clicked tab's position from the tab strip; the setupViews listener uses it to
	 * fetch that page from the adapter.
	 */
	public interface TabClickListener {

		void onTabClicked(int tabPosition);
	}
}
