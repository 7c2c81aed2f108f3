/*
 * On each keep-alive alarm, optionally holds a wake lock for the KeepAlive task and then asks
 * SipManager to send event 17, a heartbeat that the log describes as a double CRLF.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import app.media.TaskType;
import app.media.CommonUtil;

import app.media.WakeLockManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.sip.SipManager;

import core.SdkEnvironment;

public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        // The wake-lock checks read the SDK's stored context, while the wake lock itself is
        // obtained through the broadcast's context.
        Context appContext = SdkEnvironment.sdkState.context;

        // The wake lock is only acquired below Android 12, unless the device is idle
        // and ignoring battery optimizations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && (!CommonUtil.isDeviceIdleMode2(appContext) || !CommonUtil.isIgnoringBatteryOptimizations2(appContext))) {
            Logger.d(Pair.create("KeepAliveReceiver", "onReceive"),
                    "SIP|KEEP_ALIVE",
                    "acquire wakeLock"
            );
            WakeLockManager.getInstance(context).acquire(TaskType.KeepAlive);
        }
        Logger.d(Pair.create("KeepAliveReceiver", "onReceive"),
                "SIP|KEEP_ALIVE",
                "sendHeartbeat : send Double CRLF..."
        );
        // The heartbeat is sent on every firing, whether or not a wake lock was acquired.
        SipManager.getInstance().sendEvent(17, null);
    }
}
