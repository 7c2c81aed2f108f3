/*
 * Answers whether the app holds a runtime permission, logging the outcome at info level.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * General class to check if a permission has been granted to the app.
 */
public abstract class PermissionChecker {

    /**
     * Returns true only when checkSelfPermission reports PERMISSION_GRANTED; a null context gives
     * false without writing any log line.
     */
    public static boolean checkPermission(Context context, String permissionName) {
        if (context != null) {

            if (context.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {

                STWLoggerHelper.LOGGER.i(
                        Pair.create("PermissionUtilImpl", "checkPermissions"),
                        "APPLICATION",
                        permissionName + " permission has not been granted."
                );

                return false;
            }
            STWLoggerHelper.LOGGER.i(
                    Pair.create("PermissionUtilImpl", "checkPermissions"),
                    "APPLICATION",
                    permissionName + " permission has already been granted."
            );

            return true;
        }

        return false;

    }
}
