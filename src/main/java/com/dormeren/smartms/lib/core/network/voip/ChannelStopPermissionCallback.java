/*
 * Permission-result callback for the off-duty flow. When both RECORD_AUDIO and READ_PHONE_STATE
 * appear in the returned array, it restarts the channels stopped while off duty on the session
 * manager reached through owner.owner.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionCallBack;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Arrays;

public final class ChannelStopPermissionCallback implements STWRequestPermissionCallBack {

    public ChannelStopPermissionCallback(ChannelStartCompletionCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onRequestPermissionResult(String[] permissions) {
        Logger.d(Pair.create("MCPTTManager", "onRequestPermissionResult"), "VOIP", "onRequestPermission Success");
        // If either permission is absent, the channels stay stopped and nothing is retried.
        if (Arrays.asList(permissions).contains("android.permission.RECORD_AUDIO") && Arrays.asList(permissions).contains("android.permission.READ_PHONE_STATE")) {
            owner.owner.startChannelStoppedWhenOffDuty();
        }
    }

    public final ChannelStartCompletionCallback owner;
}
