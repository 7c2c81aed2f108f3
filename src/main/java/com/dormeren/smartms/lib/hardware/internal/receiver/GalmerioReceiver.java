/*
 * Turns push-to-talk key broadcasts into press and release calls on the
 * CriticalCommunicationController singleton. The constructor fills a static action set and
 * registers every entry. With a matching manufacturer and a non-null context, it also asks the
 * device-management policy manager to route the PTT key to this component under one of those
 * actions. onDataReceived accepts only actions in the set and reads the key event extra to choose
 * press or release.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmerio.mdm.MdmPolicyManager;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import app.ui.places.CriticalCommunicationController;

import java.io.InvalidClassException;
import java.util.Arrays;
import java.util.HashSet;

public class GalmerioReceiver extends BaseReceiver {

    /**
     * Static and shared by all instances. Each constructor call adds the same five strings again,
     * and the set keeps one copy of each, so repeated construction leaves it at five entries.
     */
    public static final HashSet<String> pttActions = new HashSet<>();

    public GalmerioReceiver(@Nullable Context context) {

        pttActions.addAll(Arrays.asList(
                "com.dormeren.smartms.lib.hardware.intent.action.GALMERIO_PTT_KEY",
                "com.kodiak.intent.action.PTT_BUTTON",
                "android.intent.action.PHONE_DC_KEY",
                "com.galmerio.android.intent.action.PHONE_PTT_KEY"));

        pttActions.add("com.galmerio.android.intent.action.PTT_BUTTON");

        for (String pttAction : pttActions) {
            addIntentFilter(pttAction);
        }

        // enable the Galmerio PTT key message. (need Galmerio MDM)
        if (("GALMERIO".equalsIgnoreCase(Build.MANUFACTURER)) && context != null) {

            // The component name pairs the app's package with this class's fully qualified name.
            // The action passed to the policy manager is the first string in pttActions, so it is
            // one this receiver already accepts.
            String packageName = context.getPackageName();
            String completeFilePath = GalmerioReceiver.class.getName();
            ComponentName cmpName = new ComponentName(packageName, completeFilePath);

            try {

                MdmPolicyManager mdm = new MdmPolicyManager();
                boolean result = mdm.setAssignePttApp(cmpName, packageName, "com.dormeren.smartms.lib.hardware.intent.action.GALMERIO_PTT_KEY");

                if (result) {
                    Logger.debug("GalmerioPTTReceiver", "supported Keyocera Device API (device :" + Build.DEVICE + ")");
                }

            } catch (NoClassDefFoundError | NoSuchMethodError | Exception e) {
                // The two error types are caught alongside Exception because the policy manager
                // class or method can be absent at runtime. Any failure only logs, and the
                // receiver still handles the registered actions.
                Logger.debug("GalmerioPTTReceiver", "can not support this Keyocera Device API (device :" + Build.DEVICE + ")");

            }

        }
        // Runs whether the registration above succeeded, failed or was skipped.
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug("GalmerioPTTReceiver", "onDataReceived :" + action);

        if (pttActions.contains(action)) {
            try {

                KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");

                // -1 matches neither ACTION_DOWN nor ACTION_UP, so a broadcast without a key event
                // is ignored rather than toggled.
                int keyEventReceived = -1;
                if (keyEvent != null) {
                    keyEventReceived = keyEvent.getAction();
                }

                if (keyEventReceived == KeyEvent.ACTION_DOWN) {
                    CriticalCommunicationController.getInstance().onPttPressed();
                } else if (keyEventReceived == KeyEvent.ACTION_UP) {
                    CriticalCommunicationController.getInstance().onPttReleased();
                }


            } catch (InvalidClassException e) {
                Logger.error("GalmerioPTTReceiver", "Error when trying to retrieve some extras from Intent!", e);
            }
        }
    }
}
