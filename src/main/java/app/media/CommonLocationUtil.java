/*
 * Decides whether location can be used by combining runtime permission checks with the system
 * LOCATION_MODE secure setting. Permissions are checked against SdkEnvironment.sdkState.context,
 * while the setting is read through the context passed in. A denied permission returns false
 * before the setting is read, and a mode of LOCATION_MODE_OFF or a missing setting also gives
 * false.
 */
package app.media;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;

public abstract class CommonLocationUtil {

    /**
     * Requires only the coarse location permission; e.g. a device with coarse granted and the mode
     * on returns true even when fine location is denied.
     */
    public static boolean isLocationEnabled(Context context) {
        if (!CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger.d(Pair.create("STWCommonUtilImpl", "isLocationEnabled"),
                    "COMMON", "Access location permission for marshmallow device are not granted");
            return false;
        }

        // Starting at LOCATION_MODE_OFF means a missing setting, once logged, ends in false.
        int location_mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            location_mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            STWLoggerHelper.LOGGER.e(Pair.create("STWCommonUtilImpl", "isLocationEnabled"), e, "COMMON", "an error occurred ");
        }
        return location_mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static boolean isLocationSettingsAndPermissionEnabled(Context context, boolean needCheckBackgroundLocationPermission) {
        boolean accessFineLocationPermissionGranted = CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean accessCoarseLocationPermissionGranted = CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // True by default because ACCESS_BACKGROUND_LOCATION is a separate runtime permission only
        // from API 29; on older devices the background condition below never fails.
        boolean accessBackgroundLocationPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= 29) {
            accessBackgroundLocationPermissionGranted = CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        Logger.d(Pair.create("STWCommonUtilImpl", "isLocationSettingsAndPermissionEnabled"),
                "COMMON", "needCheckBackgroundLocationPermission = " + needCheckBackgroundLocationPermission);

        // Fine and coarse are always required, background only when the caller asks: with
        // needCheckBackgroundLocationPermission false, a denied background permission still
        // reaches the setting check.
        if (!accessFineLocationPermissionGranted || !accessCoarseLocationPermissionGranted
                || (needCheckBackgroundLocationPermission && !accessBackgroundLocationPermissionGranted)) {

            Logger.d(Pair.create("STWCommonUtilImpl", "isLocationSettingsAndPermissionEnabled"),
                    "COMMON", "Access fine or access coarse location permissions for marshmallow device are not granted" + " => " +
                            "accessFineLocationPermissionGranted = " + accessFineLocationPermissionGranted + " - " +
                            "accessCoarseLocationPermissionGranted = " + accessCoarseLocationPermissionGranted + ", " +
                            "accessBackgroundLocationPermissionGranted = " + accessBackgroundLocationPermissionGranted);

            return false;
        } else {
            int location_mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                location_mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                STWLoggerHelper.LOGGER.e(Pair.create("STWCommonUtilImpl", "isLocationSettingsAndPermissionEnabled"), e, "COMMON", "an error occurred ");
                // Returns directly, giving the same false that the default mode gives in
                // isLocationEnabled.
                return false;
            }

            return location_mode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

}
