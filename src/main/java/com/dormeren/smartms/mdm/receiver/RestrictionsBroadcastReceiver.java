/*
 * Reacts to a managed-configuration change broadcast by reading the current application
 * restrictions from RestrictionsManager and handing the Bundle to an IRestrictionCallback. Without
 * a callback the broadcast is only logged; if the system service is unavailable, the callback
 * receives onError instead of a Bundle.
 */
package com.dormeren.smartms.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.dormeren.smartms.mdm.logger.Logger;
import com.dormeren.smartms.mdm.restrictions.IRestrictionCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RestrictionsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Must be set by whoever registers this receiver before a broadcast arrives, because there is
     * no constructor that takes it and a null callback makes onReceive return early.
     */
    public IRestrictionCallback callback;

    @Override
    public void onReceive(@NonNull Context context, @Nullable Intent intent) {

        Logger.info("RestrictionsBroadcastReceiver", "onReceive: new restrictions received");

        if (callback == null) {
            Logger.debug("RestrictionsBroadcastReceiver", "mIRestrictionCallback is null");
            return;
        }

        // The broadcast intent itself is not read; the restrictions are always fetched fresh from
        // the system service.
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

        // If the RestrictionsManager service is not enabled, return an error
        if (restrictionsManager == null) {
            Logger.debug("RestrictionsBroadcastReceiver", "RestrictionsManager cannot be instantiated");
            callback.onError("RestrictionsManager cannot be instantiated");
            return;
        }

        // Get all of the restrictions set by the admin.
        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

        Logger.info("RestrictionsBroadcastReceiver", "onReceive: new restrictions sent");
        // The whole Bundle is handed over as returned, so reading and validating individual
        // restriction keys is left to the callback.
        callback.onRestrictionsReceived(appRestrictions);
    }
}
