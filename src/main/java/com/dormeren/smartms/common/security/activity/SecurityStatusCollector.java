/*
 * Flow collector for security status strings of a BaseSecurityActivity. It logs every value it
 * receives under the SECURITY tag and then maps known status names to activity calls: a rooted
 * device, dismissing the keyguard dialog, showing the encryption dialog, or logging out and
 * exiting.
 */
package com.dormeren.smartms.common.security.activity;

import logging.LogHelper;
import android.util.Pair;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;

public final class SecurityStatusCollector implements kotlinx.coroutines.flow.FlowCollector {

    public final BaseSecurityActivity activity;

    public SecurityStatusCollector(BaseSecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, kotlin.coroutines.Continuation continuation) {
        // A non-String value throws ClassCastException here, before logging.
        String result = (String) value;
        LogHelper.logValue("startCollectingSecurityStatus with result= ", result, STWLoggerHelper.LOGGER
                , Pair.create("BaseSecurityActivity", "onCreate()"), "SECURITY");
        // A null status is logged but triggers no action.
        if (result != null) {
            // The comparison is exact and case-sensitive, so a status such as "device_rooted"
            // falls to the default case.
            switch (result) {
                case "DEVICE_ROOTED":
                    activity.deviceRooted();
                    break;
                case "DEVICE_SECURED":
                    activity.dismissBaseAlertDialogKeyguardSecure();
                    break;
                case "DEVICE_KEYGUARD_UNSECURED":
                    activity.showBaseAlertDialogEncryption();
                    break;
                // Both disk-encryption statuses, disabled and unsupported, end in logoutAndExit.
                case "DISK_ENCRYPTION_DISABLED":
                    activity.logoutAndExit();
                    break;
                case "DISK_ENCRYPTION_UNSUPPORTED":
                    activity.logoutAndExit();
                    break;
                // Unknown statuses are ignored after being logged.
                default:
                    break;
            }
        }

        return Unit.INSTANCE;
    }
}
