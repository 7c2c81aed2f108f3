/*
 * Logs the outcome of a purge request and, on success, clears a first-time flag in preferences. A
 * purgeType of 0 selects the attachments purge and its flag first_purge_attachments_request; any
 * other value selects the uploads purge and first_purge_uploads_request.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import app.di.PreferenceStore;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import app.sip.request.BaseRequest;

public final class PurgeRequestCallback extends DataProvider {
    public final int purgeType;
    public final Context context;

    public PurgeRequestCallback(Context context, int purgeType) {
        super(24);
        this.purgeType = purgeType;
        this.context = context;
    }

    /**
     * Errors and failures only log, so the flag for that purge type stays true until a request of
     * that type succeeds.
     */
    @Override
    public final void onError(BaseRequest request, int errorCode) {
        switch (purgeType) {
            case 0:
                Logger.d(Pair.create("LoginManager", "installationPurge"), "AUTHENTICATION",
                        "PurgeAttachementsRequest error: " + errorCode);
                break;
            default:
                Logger.d(Pair.create("LoginManager", "installationPurge"), "AUTHENTICATION",
                        "PurgeUploadsRequest error: " + errorCode);
                break;
        }
    }

    @Override
    public final void onFailure(String reason) {
        switch (purgeType) {
            case 0:
                Logger.d(Pair.create("LoginManager", "installationPurge"), "AUTHENTICATION",
                        "PurgeAttachementsRequest failed: " + reason);
                break;
            default:
                Logger.d(Pair.create("LoginManager", "installationPurge"), "AUTHENTICATION",
                        "PurgeUploadsRequest failed: " + reason);
                break;
        }
    }

    @Override
    public final void onSuccess(Object response) {
        switch (purgeType) {
            case 0: {
                // The flag defaults to true when unset, so the first success writes false and
                // later successes find false and skip the write. For example, with no stored key
                // the read gives true, and false is then stored.
                if (PreferenceStore.getPreferences(context).getBooleanLocked("first_purge_attachments_request", true)) {
                    // Mark that the first purge request has been done
                    PreferenceStore.getPreferences(context).put("first_purge_attachments_request", Boolean.FALSE);
                }
                Logger.d(Pair.create("LoginManager", "installationPurge"), "AUTHENTICATION",
                        "PurgeAttachementsRequest succuss " + response);
                break;
            }
            default: {
                // Same first-success rule as above, applied for any purgeType other than 0, such
                // as 1.
                if (PreferenceStore.getPreferences(context).getBooleanLocked("first_purge_uploads_request", true)) {
                    // Mark that the first purge request has been done
                    PreferenceStore.getPreferences(context).put("first_purge_uploads_request", Boolean.FALSE);

                }
                Logger.d(Pair.create("LoginManager", "installationPurge"), "AUTHENTICATION",
                        "PurgeUploadsRequest succuss " + response);
                break;
            }
        }
    }

}
