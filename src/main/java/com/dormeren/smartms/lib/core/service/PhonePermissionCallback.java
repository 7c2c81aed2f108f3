/*
 * Reacts to a permission-request result by restarting an already force-closed channel on the
 * SmartMsManager that the ForceClosedChannelCallback points to. It does this only when the
 * returned list contains both RECORD_AUDIO and READ_PHONE_STATE.
 */
package com.dormeren.smartms.lib.core.service;

import app.messaging2.ForceClosedChannelCallback;

import android.Manifest;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionCallBack;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Arrays;

public final class PhonePermissionCallback implements STWRequestPermissionCallBack {
    /**
     * Its target must be a SmartMsManager, because the result handler casts it to one.
     */
    public final ForceClosedChannelCallback holder;

    public PhonePermissionCallback(ForceClosedChannelCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void onRequestPermissionResult(String[] permissions) {
        Logger.d(Pair.create("SmartMsManager", "onRequestPermissionResult"), "VOIP", "onRequestPermission Success");
        // Both permissions are required. Any other list, including an empty one, does nothing and
        // reports nothing.
        if (Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO)
                && Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)) {
            ((SmartMsManager) holder.target).startChannelAlreadyForceClosed();
        }
    }

}
