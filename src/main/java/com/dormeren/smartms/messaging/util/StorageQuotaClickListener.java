/*
 * Click listener for the cloud storage quota dialog's settings button. It logs the press, opens
 * SettingActivity with a fragment_key extra of storage_network, and then closes the quota dialog
 * through CloudStorageHelper.
 */
package com.dormeren.smartms.messaging.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.SettingActivity;

import app.voip4.CloudStorageHelper;

public final class StorageQuotaClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    // Selects which action the click triggers
    public final int mode;

    public StorageQuotaClickListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context;
        switch (mode) {
            // The switch has only a default branch, so the stored mode does not change the
            // outcome.
            default:
                STWLoggerHelper.LOGGER.i(
                    Pair.create("CloudStorageServiceHelper", "showDialogCloudStorageQuotaExceeded"),
                    "APPLICATION",
                    "Settings button is pressed");
                // The stored context, not the dialog, starts the activity, and setFlags replaces
                // any flags already on the new intent.
                context = this.context;
                Intent intent = new Intent(context, SettingActivity.class);
                intent.setFlags(268435456);
                intent.putExtra("fragment_key", "storage_network");
                context.startActivity(intent);
                // The dialog is dismissed through the helper after the activity has been started,
                // not through the dialogInterface argument.
                CloudStorageHelper.dismissQuotaDialog();
                break;
        }
    }
}
