/*
 * Checks whether the cloud storage fill level has reached the account's alert threshold and shows
 * a notice dialog about it. The three methods share the static quotaDialog, which
 * showQuotaExceededDialog reassigns after dismissing any dialog still showing. Settings are read
 * fresh from STWAccountSettings on each call.
 */
package app.voip4;

import app.settings.DialogButtonClickListener;

import app.dialog.DialogHelper;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.messaging.util.StorageQuotaClickListener;

import androidx.appcompat.app.AlertDialog;

public abstract class CloudStorageHelper {
    /**
     * Holds the last dialog shown, or null; it is reassigned only when a current activity exists.
     */
    public static AlertDialog quotaDialog;

    public static boolean isQuotaExceeded() {
        if (!STWAccountSettings.getInstance().isCloudStorageEnabled()) return false;

        // The check is inclusive: a fill of 80 with a threshold of 80 counts as exceeded.
        return STWAccountSettings.getInstance().getFillPercentage() >= STWAccountSettings.getInstance().getThresholdsAlertValue();
    }

    public static void dismissQuotaDialog() {
        if (quotaDialog != null && quotaDialog.isShowing()) {
            quotaDialog.dismiss();
            // Cleared only when the dialog was showing; a dialog that is already closed keeps its
            // reference until the next show replaces it.
            quotaDialog = null;
        }
    }

    public static void showQuotaExceededDialog(final Context context) {
        // Unlike isQuotaExceeded, this does not check that cloud storage is enabled.
        if (STWAccountSettings.getInstance().getFillPercentage() < STWAccountSettings.getInstance().getThresholdsAlertValue()) {
            STWLoggerHelper.LOGGER.i(Pair.create("CloudStorageServiceHelper", "showDialogCloudStorageQuotaExceeded"), "MESSAGE", "alert value not reached not need to display popup");
        } else {
            String message;
            String alertLevel = STWAccountSettings.getInstance().getThresholdsAlertValue() + "%";
            String percentStr = context.getResources().getString(R.string.cloud_storage_quota_exceeded_message, alertLevel);
            // When processes count toward storage, the attention text is shown instead of the
            // plain quota message.
            if (STWAccountSettings.getInstance().isProcessesCountedInStorage()) {
                message = context.getResources().getString(R.string.cloud_storage_quota_exceeded_attention_message, alertLevel);
            } else {
                message = percentStr;
            }
            dismissQuotaDialog();
            Activity activity = MainApplication.getInstance().getCurrentActivity();
            // With no current activity, no dialog is shown and quotaDialog is not reassigned.
            if (activity != null) {
                quotaDialog = DialogHelper.showDialog(activity,
                        context.getString(R.string.alert_dialog_title_notice),
                        message,
                        R.string.cancel,
                        R.string.accept_action_title,
                        0, true,
                        new StorageQuotaClickListener(context, 2),
                        new DialogButtonClickListener(18));
            }
        }
    }
}
