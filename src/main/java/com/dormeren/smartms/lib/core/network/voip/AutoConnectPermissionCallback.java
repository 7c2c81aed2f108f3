/*
 * Permission-result callback that, when both RECORD_AUDIO and READ_PHONE_STATE appear in the
 * returned array, asks the session manager reached through the completion callback's owner to
 * start its auto-connected channels again.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionCallBack;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Arrays;

public final class AutoConnectPermissionCallback implements STWRequestPermissionCallBack {

    public AutoConnectPermissionCallback(ChannelStartCompletionCallback manager) {
        this.manager = manager;
    }

    @Override
    public final void onRequestPermissionResult(String[] permissions) {
        ChannelStartCompletionCallback manager = this.manager;
        Logger.d(Pair.create("MCPTTManager", "onRequestPermissionResult"), "VOIP", "onRequestPermission Success");
        // Both permissions must be present, in any order. If either is missing, nothing is retried
        // and the channels stay unstarted.
        if (Arrays.asList(permissions).contains("android.permission.RECORD_AUDIO") && Arrays.asList(permissions).contains("android.permission.READ_PHONE_STATE")) {
            manager.owner.startAutoConnectedChannels();
        }
    }

    public final ChannelStartCompletionCallback manager;
}
