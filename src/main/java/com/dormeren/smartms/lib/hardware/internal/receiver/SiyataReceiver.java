/*
 * Maps generic next-channel and previous-channel broadcasts to channel-step calls on the
 * CriticalCommunicationController singleton. It applies no debounce and reads no extras.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

public class SiyataReceiver extends BaseReceiver {

    public SiyataReceiver() {
        addIntentFilter("android.intent.action.CHANNEL.next");
        addIntentFilter("android.intent.action.CHANNEL.prev");
        // Set after both actions are added, giving this filter system-high priority for ordered
        // delivery.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug("SiyataReceiver", "onDataReceived action : " + action);

        // The constant is the receiver of equalsIgnoreCase, so a null action falls through both
        // tests instead of throwing.
        if ("android.intent.action.CHANNEL.next".equalsIgnoreCase(action)) {
            CriticalCommunicationController.getInstance().onNextChannel();
        } else if ("android.intent.action.CHANNEL.prev".equalsIgnoreCase(action)) {
            CriticalCommunicationController.getInstance().onPreviousChannel();
        }
    }
}
