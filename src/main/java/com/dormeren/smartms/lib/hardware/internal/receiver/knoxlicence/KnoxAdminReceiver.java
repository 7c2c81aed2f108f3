/*
 * Device admin receiver: when the admin is enabled, it fetches the KnoxLicenceManager singleton
 * and calls its enableHwButtons with the given context; when disabled, it only logs.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver.knoxlicence;

import pellanor.KnoxLicenceManager;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormeren.smartms.lib.hardware.logger.Logger;

/**
 * Listener for: Samsung Knox Device admin (Listen enable event)
 */
public class KnoxAdminReceiver extends DeviceAdminReceiver {

    private static final String TAG = "KnoxAdminReceiver";

    public KnoxAdminReceiver() {
    }


    @Override
    public final void onEnabled(Context context, Intent intent) {
        Logger.debug(TAG, "onEnabled, admin is enabled");
        KnoxLicenceManager licenceManager = KnoxLicenceManager.getInstance();
        // This info line is logged under the tag KnoxLicenceManager rather than this class's TAG,
        // so it shows up with that manager's messages.
        Logger.info("KnoxLicenceManager", "notifyAdminEnabled");
        licenceManager.enableHwButtons(context);
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        Logger.debug(TAG, "onDisabled, admin is disabled");
    }
}
