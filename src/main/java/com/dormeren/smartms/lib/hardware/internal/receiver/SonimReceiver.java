/*
 * Turns vendor SOS, PTT and channel broadcasts into calls on the CriticalCommunicationController
 * singleton. The constructor registers the actions, and onDataReceived dispatches on the action
 * string, with one controller call per key event. Channel events carry state: the static
 * currentChannel holds the last channel number across broadcasts and instances, and each new
 * number is compared with it to pick a previous or next switch.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;

/**
 * Maps vendor key and channel broadcasts onto CriticalCommunicationController calls; a channel broadcast
 * becomes a previous or next switch by comparing it with the last channel seen.
 */
public class SonimReceiver extends BaseReceiver {

    private static final String TAG = "SonimReceiver";
    /**
     * Last channel number seen, where -1 means none yet; it is static and public, so every
     * instance shares it and other classes can reset it.
     */
    public static int currentChannel= -1;

    public SonimReceiver() {
        addIntentFilter("com.sonim.intent.action.SOS_KEY_DOWN");
        addIntentFilter("com.sonim.intent.action.SOS_KEY_UP");
        addIntentFilter("com.sonim.csm.extra.CURRENT_CHANNEL");
        addIntentFilter("com.sonim.csm.ACTION_CSM_EVENT");
        addIntentFilter("com.sonim.intent.action.PTT_KEY_UP");
        addIntentFilter("com.sonim.intent.action.PTT_KEY_DOWN");
        // 1000 is the top of the range Android advises for app filters, so ordered broadcasts
        // reach this receiver before lower-priority ones.
        getIntentFilter().setPriority(1000);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onDataReceived action : " + action);
        if (action.equalsIgnoreCase("com.sonim.intent.action.SOS_KEY_DOWN")) {
            CriticalCommunicationController.getInstance().onSosKeyDown();
        } else if (action.equalsIgnoreCase("com.sonim.intent.action.SOS_KEY_UP")) {
            CriticalCommunicationController.getInstance().onSosKeyUp();
        } else if (action.equalsIgnoreCase("com.sonim.intent.action.PTT_KEY_DOWN")) {
            CriticalCommunicationController.getInstance().onPttKeyDown();
        } else if (action.equalsIgnoreCase("com.sonim.intent.action.PTT_KEY_UP")) {
            CriticalCommunicationController.getInstance().onPttKeyUp();
        } else if ("com.sonim.csm.ACTION_CSM_EVENT".equals(action) && intent.containsKey("com.sonim.csm.extra.CURRENT_CHANNEL")) {
            try {
                int newChannel = intent.getIntExtra("com.sonim.csm.extra.CURRENT_CHANNEL", 0);
                Logger.debug(TAG, "new channel = " + newChannel + ", current Channel = " + currentChannel);
                if (newChannel == currentChannel) {
                    Logger.error(TAG, "Do not change current channel");
                } else {
                    // Example: with currentChannel 4, a new channel 2 gives previous and 6 gives
                    // next; with currentChannel -1 the first event always goes to next, whatever
                    // its number.
                    if (currentChannel != -1 && currentChannel >= newChannel) {
                        Logger.debug(TAG, "onPressPreviousSwitch");
                        CriticalCommunicationController.getInstance().onPreviousSwitch();
                    } else {
                        Logger.debug(TAG, "onPressNextSwitch");
                        CriticalCommunicationController.getInstance().onNextSwitch();
                    }
                    // Stored only after a switch fires; a failed read jumps to the catch and keeps
                    // the old value.
                    currentChannel = newChannel;
                }
            } catch (InvalidClassException e) {
                Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
            }
        }
    }
}
