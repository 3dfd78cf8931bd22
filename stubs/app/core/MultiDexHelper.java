/*
 * Install ignores all its arguments, whereas MultiDex itself extracts and loads secondary dex
 * files.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Stand-in for the multidex support library's installer. This platform loads every class from
 * one class path, so there are no secondary dex files: install only records that it ran.
 */
final class MultiDexHelper {
    static boolean installed;

    static ApplicationInfo findApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    static void install(Context context, File sourceApk, File dataDir, String secondaryFolderName, String prefsKeyPrefix) throws Exception {
        installed = true;
    }
}
