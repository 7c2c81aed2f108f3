/*
 * Resolves once, at construction, whether data collection is enabled for a named app instance. A
 * value stored in a private shared-preferences file whose name ends with the app name wins.
 * Otherwise the application's manifest meta-data is read. If neither holds the key, the result is
 * true, and it is fixed in a final field that is not re-read.
 */
package app.datacollection;

import storage.StorageContextHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class DataCollectionPreference {
    public final boolean dataCollectionEnabled;

    public DataCollectionPreference(Context context, String appName) {
        // Both the preferences and the package info are read through the context returned by
        // StorageContextHelper rather than the caller's context.
        Context appContext = StorageContextHelper.storageContext(context);
        SharedPreferences prefs =
                appContext.getSharedPreferences(
                        "com.google.firebase.common.prefs:" + appName,
                        Context.MODE_PRIVATE);
        // This default is kept when neither source holds the key.
        boolean enabled = true;

        // A stored preference takes precedence over the manifest meta-data value.
        if (prefs.contains("firebase_data_collection_default_enabled")) {
            enabled = prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            // A missing package, a null package manager, null application info or absent meta-data
            // all leave enabled at true.
            try {
                PackageManager packageManager = appContext.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo =
                            packageManager.getApplicationInfo(
                                    appContext.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null
                            && applicationInfo.metaData != null
                            && applicationInfo.metaData.containsKey(
                            "firebase_data_collection_default_enabled")) {
                        // Bundle.getBoolean returns false when the meta-data entry is not a
                        // boolean.
                        enabled =
                                applicationInfo.metaData.getBoolean(
                                        "firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        dataCollectionEnabled = enabled;
    }
}
