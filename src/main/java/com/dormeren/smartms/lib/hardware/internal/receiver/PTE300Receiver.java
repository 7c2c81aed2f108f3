/*
 * Forwards push-to-talk down and up broadcasts to the CriticalCommunicationController singleton. A
 * shortcut broadcast becomes an emergency press, and shortcuts arriving within one second of the
 * last accepted one are ignored.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class PTE300Receiver extends BaseReceiver {

    /**
     * Time in milliseconds of the last accepted shortcut. It is static, so all instances share it,
     * and the initial -1 lets the first shortcut pass.
     */
    public static long lastShortcutEventTime = -1;

    public PTE300Receiver() {
        addIntentFilter("com.chivin.action.MEDIA_PTT_DOWN");
        addIntentFilter("com.chivin.action.MEDIA_PTT_UP");
        addIntentFilter("android.intent.action.tdc.shortcuts");
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @Nullable String action, @NonNull ValidatingIntent intent) {
        Logger.debug("PTE300Receiver", "onDataReceived");
        // The action is declared @Nullable here; a null action returns before equalsIgnoreCase
        // would be called on it.
        if (action == null) return;

        if (action.equalsIgnoreCase("com.chivin.action.MEDIA_PTT_DOWN")) {
            CriticalCommunicationController.getInstance().onPttPressed();
        } else if (action.equalsIgnoreCase("com.chivin.action.MEDIA_PTT_UP")) {
            CriticalCommunicationController.getInstance().onPttReleased();
        } else if (action.equalsIgnoreCase("android.intent.action.tdc.shortcuts")) {

            // With the last accepted shortcut at 4000 ms, one at 4700 gives 700 < 1000 and is
            // ignored without updating the timestamp.
            if (System.currentTimeMillis() - lastShortcutEventTime < 1000) {
                Logger.debug("PTE300Receiver", "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                return;
            }
            CriticalCommunicationController.getInstance().onEmergencyPressed();
            lastShortcutEventTime = System.currentTimeMillis();
        }
    }
}
