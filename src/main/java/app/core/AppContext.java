/*
 * Installs secondary dex files before anything else runs, keeps a static reference to the
 * application, and on creation starts a background task that loads preferences, favorites,
 * password-strength checking and analytics settings. attachBaseContext runs first. onCreate then
 * sets the static context, starts InitTask and, without waiting for it, gets the AppSession
 * instance and initialises CryptoService, so nothing in onCreate can count on the task's work
 * being done. Failures in onCreate and in the task are printed and otherwise swallowed, while a
 * failed dex installation stops the app with a RuntimeException.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.telteno.key.internal.pojo.ServiceProvider;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext extends Application {
    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        InitTask initTask = new InitTask(this);
        initTask.execute(new Void[0]);

        try {
            AppSession.getInstance();
            CryptoService.init(appContext);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The installed flag makes the install run only once, and a null ApplicationInfo skips it
        // without error.
        if (!MultiDexHelper.installed) {
            if (Build.VERSION.SDK_INT < 4) {
                throw new RuntimeException("MultiDex installation failed. SDK " + Build.VERSION.SDK_INT + " is unsupported. Min SDK version is " + 4 + ".");
            }
            try {
                ApplicationInfo applicationInfo = MultiDexHelper.findApplicationInfo(this);
                if (applicationInfo == null) {
                    return;
                }
                MultiDexHelper.install(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir), "secondary-dexes", "");
                return;
            } catch (Exception ex) {
                throw new RuntimeException("MultiDex installation failed (" + ex.getMessage() + ").");
            }
        }
    }

    static final class InitTask extends android.os.AsyncTask<Void, Void, Void>  {
        private final Context context;

        @Override
        protected final Void doInBackground(Void[] param) {
            return runInit();
        }

        public InitTask(Context context) {
            this.context = context;
        }

        private Void runInit() {
            try {
                PreferenceStore.init(this.context);
                PasswordCipher.initKeyStore();

                PackageManager packageManager = this.context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);

                DeviceInfo.setDeviceModel(packageInfo.versionName);

                String favorites = PreferenceStore.getString("favorites");
                JSONObject favoritesJson;

                // Favorites may be stored as a JSON object keyed "0" to "7" or as a
                // comma-separated list; a JSON value is turned into the list form and written
                // back. Example: {"0":"a","2":"b"} gives ids [a, b] and stores "a,b", which on the
                // next start fails to parse as JSON and is split into [a, b] again.
                if (!favorites.isEmpty()) {
                    try {
                        favoritesJson = new JSONObject(favorites);
                        Favorites.ids = new ArrayList<>();

                        // Keys outside 0 to 7 and empty entries are dropped.
                        for (int i = 0; i < 8; i++) {
                            String entry = favoritesJson.optString(String.valueOf(i));
                            if (!entry.isEmpty()) {
                                Favorites.ids.add(entry);
                            }
                        }
                        PreferenceStore.putString("favorites", TextUtils.join(",", Favorites.ids));
                    } catch (JSONException e) {
                        Favorites.ids = new ArrayList<>(Arrays.asList(favorites.split(",")));
                    }
                } else {
                    Favorites.ids = new ArrayList<>();
                }

                Context context = this.context;

                // Each checker part is set up only if it is not already present, so running the
                // task again does not replace them.
                if (PasswordStrengthChecker.contextRef == null) {
                    PasswordStrengthChecker.init(context);
                }

                if (PasswordStrengthChecker.zxcvbn == null) {
                    PasswordStrengthChecker.zxcvbn = new Zxcvbn();
                }

                Analytics.init(context);
                // Settings are applied in order: the stored sendStats value first, then the fixed
                // endpoint.
                Analytics.configure(PreferenceStore.getSetting("sendStats"));
                Analytics.configure("https://upstream.example/");

                String tenantId = "666";

                // The default tenant id is replaced by the tenant of the provider named in
                // referral_stored, if the registry finds one.
                String referred = PreferenceStore.getString("referral_stored");
                if ((referred != null) && (!referred.isEmpty())) {
                    ServiceProvider serviceProvider = ProviderRegistry.getInstance().findProvider(referred);
                    if (serviceProvider != null) {
                        tenantId = serviceProvider.getTenantId();
                    }
                }
                Analytics.setClientInfo(new ClientInfo("key", tenantId, "en"));
            } catch (Exception e) {
                // On any failure a ResourcesFlusher is created for this task and the trace
                // printed; the steps after the failing one are skipped.
                new ResourcesFlusher(this);
                e.printStackTrace();
            }

            return null;
        }
    }
}
