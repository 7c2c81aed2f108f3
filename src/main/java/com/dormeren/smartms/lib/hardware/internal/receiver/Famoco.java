/*
 * Registers for six vendor broadcast actions at system-high priority and only logs each received
 * action; onDataReceived makes no controller call and reads no extras.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

public class Famoco extends BaseReceiver {

    public Famoco() {
        addIntentFilter("com.zebra.sdl.action.DISABLE");
        addIntentFilter("com.zebra.sdl.action.ENABLE");
        addIntentFilter("com.zebra.sdl.action.RELEASE");
        addIntentFilter("com.zebra.sdl.action.START");
        addIntentFilter("com.zebra.sdl.action.STOP");
        addIntentFilter("com.zebra.sdl.action.SCAN_COMPLETE");

        // As in the other receivers, the priority is raised after all actions are added to the
        // filter.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        // The context and intent are unused; receiving an action has no effect beyond this log
        // line.
        Logger.debug("Famoco", "onDataReceived action : " + action);
    }

}
