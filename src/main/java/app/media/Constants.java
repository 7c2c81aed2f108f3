/*
 * Static helpers that report device and application state. getBatteryLevel turns the
 * BatteryMonitor snapshot into a percentage. getDeviceInfo assembles a multi-section text report
 * from Build fields, the locale, several preferences and the VoIP stack version. The foreground
 * check over running processes also decides shouldStartServices on newer platform levels.
 */
package app.media;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Pair;

import app.async.tasks.SdkConfigurationManager;
import app.call5.CallManager;
import app.util.debug.ValueMappers;

import battery.BatteryInfo;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.logger.Logger;

import config.AppResources;

import core.SdkEnvironment;

import app.battery.BatteryMonitor;

import app.prefs.PreferenceStoreFactory;

import app.di.PreferenceStore;

import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class Constants {

    public static final int DEFAULT_ZERO = 0;

    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);

    private static final Pattern ipAddressPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    public static double getBatteryLevel(Context context) {
        // Returns -1 when the context is null or no battery snapshot exists yet; the context is
        // only checked, not otherwise read.
        double batteryPercent = -1;
        if (context == null) {
            Logger.d(Pair.create("STWCommonUtil", "getBatteryLevel"), "APPLICATION", "context is null");
            return batteryPercent;
        }
        // Reads the static snapshot held by BatteryMonitor instead of querying the system.
        BatteryInfo infoHelper = BatteryMonitor.batteryInfo;
        if (infoHelper == null) {
            return batteryPercent;
        }
        int currentLevel = infoHelper.level;
        int scale = infoHelper.scale;
        // A scale of -1 or 0 is left unscaled, which also avoids dividing by zero, and a scale of
        // 100 already gives a percentage. Otherwise integer division truncates: level 150 with
        // scale 200 gives 75, and level 2 with scale 3 gives 66.
        if (scale != -1 && scale != 0 && scale != 100) {
            currentLevel = currentLevel * 100 / scale;
        }
        batteryPercent = currentLevel;
        Logger.d(Pair.create("STWCommonUtil", "getBatteryLevel"), "APPLICATION", ConfigurationLabelHelper.getLabel(" Battery Level is ", currentLevel));
        return batteryPercent;
    }

    /**
     * Needs SdkEnvironment.sdkState.context to be set. Returns true only when an adapter exists,
     * is enabled, and is fully STATE_ON, not turning on or off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = ((BluetoothManager) SdkEnvironment.sdkState.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static String getDeviceInfo(Context context) {
        SdkConfigurationManager.getInstance();
        // App mode counts as ACM when either source of the AlwaysConnected setting is true.
        boolean preferencesAlwaysConnectedEnabled = PreferenceStoreFactory.getPreferences(context).isAlwaysConnectedMode();
        boolean appAlwaysConnectedEnabled = PreferenceStore.getPreferences(context).getBoolean("AlwaysConnected", false);
        boolean activeAcm = preferencesAlwaysConnectedEnabled || appAlwaysConnectedEnabled;

        boolean isVoipAcmPreferenceActivated = ValueMappers.INSTANCE.getBooleanSetting(context,
                "VoipAlwaysConnected", false);
        CallManager.getInstance();
        boolean isVoipAcmModeActivated = PreferenceStore.getPreferences(context)
                .getBoolean("SettingsVoipAlwaysConnected", AppResources.defaultVoipAlwaysConnected);
        // VoIP ACM needs both the VoipAlwaysConnected preference and the
        // SettingsVoipAlwaysConnected setting, which defaults to
        // AppResources.defaultVoipAlwaysConnected.
        boolean activeVoipAcm = isVoipAcmPreferenceActivated && isVoipAcmModeActivated;

        // The VoIP stack text is read before the report is built and appears in the SW Core
        // section.
        String voipStackVersion = STWCallManager.getInstance().getVoipStackVersionAndRevision();

        String appPackageName = context.getPackageName();

        Configuration config = context.getResources().getConfiguration();

        String country = "";
        String language = "";
        // Language and country stay empty strings when the configuration or its locale is null.
        if (config != null && config.locale != null) {
            language = config.locale.getLanguage();
            country = config.locale.getCountry();
        }

        // Each line is a label and a value separated by tabs, ending with a newline.
        StringBuilder deviceInfo = new StringBuilder()
                .append(" -- DEVICE INFO -- \n");
        deviceInfo.append(" OS Version\t\t: ").append(System.getProperty("os.version"))
                .append(" (").append(Build.VERSION.INCREMENTAL).append(")  \n")
                .append(" OS API Level\t\t: ").append(Build.VERSION.SDK_INT)
                .append(" (").append(Build.VERSION.RELEASE)
                .append(" | ").append(Build.VERSION.CODENAME).append(") \n")
                .append(" Device\t\t\t: ").append(Build.DEVICE).append("\n")
                .append(" Language\t\t: ").append(language).append("\n")
                .append(" Country\t\t: ").append(country).append("\n")
                .append(" Model (and Product)\t: ").append(Build.MODEL).append(" (")
                .append(Build.PRODUCT).append(") \n")
                .append(" Fingerprint\t: ").append(Build.FINGERPRINT).append("\n");

        // The core version line is fixed text; only the VoIP stack version is read at run time.
        deviceInfo.append("\n -- SW Core INFO -- \n")
                .append(" Core version \t\t: 4.2.5(r144107) \n")
                .append(" Voip Stack version \t: ").append(voipStackVersion).append(" \n");

        deviceInfo.append("\n -- APPLICATION INFO -- \n")
                .append(" Package name \t\t: ").append(appPackageName).append(" \n")
                .append(" VoIP Mode \t\t: ");

        // VoIP Mode and APP Mode print ACM or STD from the flags computed above.
        if (activeVoipAcm) {
            deviceInfo.append("VoIP ACM ");
        } else {
            deviceInfo.append("VoIP STD ");
        }

        deviceInfo.append(" \n APP Mode \t\t: ");

        if (activeAcm) {
            deviceInfo.append("ACM ");
        } else {
            deviceInfo.append("STD ");
        }

        deviceInfo.append(" \n");

        SdkConfigurationManager.getInstance();
        // The Other APPLICATION INFO section is added only when the sdk_log_header_file preference
        // holds a string, and that text is appended as stored.
        String otherAppInfo = PreferenceStoreFactory.getPreferences(context).getString("sdk_log_header_file", null);
        if (otherAppInfo != null) {
            deviceInfo.append("\n -- Other APPLICATION INFO -- \n");
            deviceInfo.append(otherAppInfo);
        }
        return deviceInfo.toString();
    }

    public static boolean isApplicationFront(Context pContext) {
        if (pContext == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningAppProcesses can return null, which counts as not in front.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            Logger.d(Pair.create("STWCommonUtil", "isApplicationFront"), "APPLICATION", "isApplicationFront : result = false (because appProcesses == null)");
            return false;
        }
        final String packageName = pContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a foreground process whose name equals the package name counts, so processes
            // running under another process name are ignored.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                Logger.d(Pair.create("STWCommonUtil", "isApplicationFront"), "APPLICATION", "isApplicationFront : result = true");
                return true;
            }
        }
        Logger.d(Pair.create("STWCommonUtil", "isApplicationFront"), "APPLICATION", "isApplicationFront : result = false");
        return false;
    }

    /**
     * From Android 8 (API 26) a background app may not start services, so they are started at
     * initialization only while the application is in the foreground.
     */
    public static boolean shouldStartServices(Context context) {
        // Below API 26 this returns true without looking at running processes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isApplicationFront(context);
    }

}
