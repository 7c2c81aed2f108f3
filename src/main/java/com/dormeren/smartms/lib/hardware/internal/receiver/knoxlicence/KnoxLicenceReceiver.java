/*
 * Turns Knox licence status broadcasts into a boolean licence state passed to the
 * KnoxLicenceManager singleton. Both extras default to -1 when absent, so a broadcast with no
 * error code counts as a failure. With error code 0, the activated case reports true, the
 * deactivated case reports false and the still-valid case reports nothing. With any other code,
 * the deactivation case reports true and the other two report false. Unknown result types never
 * call the manager.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver.knoxlicence;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import pellanor.KnoxLicenceManager;

import java.io.InvalidClassException;

/**
 * Tells KnoxLicenceManager (notifyLicenseStateUpdated) the Knox licence state from the status broadcasts. The state is
 * set from both the result type and whether the operation failed.
 */
public class KnoxLicenceReceiver extends BaseReceiver {

    private static final String TAG = "XCoverReceiver";

    public KnoxLicenceReceiver() {
        addIntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);

        try {
            // Case-sensitive match; this is the only registered action, so any other action falls
            // through with nothing done.
            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                int resultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
                int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
                Logger.debug(TAG, "onDataReceived, resultType = " + resultType + " errorCode = " + errorCode);
                // Example: resultType 800 with errorCode 0 reports true, but the same type with
                // any nonzero errorCode reports false, since the activation did not take.
                if (errorCode == 0) {
                    switch (resultType) {
                        case 802:
                            Logger.info(TAG, "onDataReceived, license is deactivated");
                            KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(false);
                            break;
                        case 800:
                            Logger.info(TAG, "onDataReceived, license is activated");
                            KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(true);
                            break;

                        case 801:
                            Logger.info(TAG, "onDataReceived, license is still valid");
                            break;
                        // A result type outside the three cases, including the -1 default, reports
                        // nothing.
                        default:
                            break;
                    }
                } else {
                    Logger.error(TAG, "Knox Licence errorCode = " + errorCode + " with resultType = " + resultType);
                    switch (resultType) {
                        case 802:
                            // a failed deactivation leaves the licence active
                            Logger.info(TAG, "onDataReceived, license is STILL Activate");
                            KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(true);
                            break;
                        // A failed check of an existing licence is taken as loss of the licence,
                        // unlike the success path, where this type reports nothing.
                        case 801:
                            Logger.info(TAG, "onDataReceived, license is no longer valid");
                            KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(false);
                            break;
                        case 800:
                            // a failed activation leaves the licence inactive
                            Logger.info(TAG, "onDataReceived, license is STILL Deactivate");
                            KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (InvalidClassException e) {
            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
        }

    }

}
