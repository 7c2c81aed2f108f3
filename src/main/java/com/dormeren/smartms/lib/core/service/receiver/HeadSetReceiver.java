/*
 * Handles wired headset plug broadcasts by updating the shared HeadsetManager state and notifying
 * the listeners in SetRegistry. An unplug report (state 0) is first checked against
 * HeadsetManager.isHeadsetReallyPlugged and dropped if a headset is still reported present;
 * otherwise the state is set to 4 and the listeners get onHeadSetUnplugged. A plug report (state
 * 1) sets the state to 3 and calls onHeadSetPlugged. A missing state (-1) or any other value is
 * only logged.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.hardware.headset.IHeadSetListener;
import com.dormeren.smartms.lib.logger.Logger;

import app.registry.SetRegistry;
import app.platform.sdk.library.core.util.HeadsetManager;

import java.util.Set;

public class HeadSetReceiver extends BroadcastReceiver {

    /**
     * Default headset state
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(@NonNull Context context, @Nullable Intent intent) {
        if (intent == null) {
            Logger.d(Pair.create("HeadSetReceiver", "onReceive"), "RECEIVER", " aboard the receiver since intent is null.");
            return;
        }

        final String action = intent.getAction();
        // Null and empty actions both stop here, so the equals check below only sees a real
        // action.
        if (TextUtils.isEmpty(action)) {
            Logger.d(Pair.create("HeadSetReceiver", "onReceive"), "RECEIVER", " aboard the receiver since intent action is empty.");
            return;
        }

        //Headphone is plugged or unplugged
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            int state = intent.getIntExtra("state", -1);
            Logger.d(Pair.create("HeadSetReceiver", "onReceive"), "RECEIVER", "ACTION_HEADSET_PLUG with state : " + state);
            switch (state) {
                case 0:
                    // This guards against spurious unplug reports; the early return skips both the
                    // state change and the listener calls.
                    boolean isHeadsetReallyPlugged = HeadsetManager.INSTANCE.isHeadsetReallyPlugged();
                    Logger.i(Pair.create("HeadSetReceiver", "onReceive"), "RECEIVER", " Headset is unplugged, isHeadsetReallyPlugged = " + isHeadsetReallyPlugged);
                    if (isHeadsetReallyPlugged) {
                        Logger.w(Pair.create("HeadSetReceiver", "onReceive"), "RECEIVER", " Ignore event, receive headset unplugged despite the headset is plugged");
                        return;
                    }
                    HeadsetManager.INSTANCE.setState(4);
                    // The registry set may be null; in that case the state is still updated, but
                    // no listener is notified.
                    Set<IHeadSetListener> unpluggedListeners = SetRegistry.listeners;
                    if (unpluggedListeners != null)
                        for (final IHeadSetListener listener : unpluggedListeners)
                            listener.onHeadSetUnplugged();
                    break;
                case 1:
                    Logger.i(Pair.create("HeadSetReceiver", "onReceive"), "RECEIVER", " Headset is plugged");
                    // The state is set before the listeners run, so a listener that reads
                    // HeadsetManager during the callback sees the new value.
                    HeadsetManager.INSTANCE.setState(3);

                    Set<IHeadSetListener> pluggedListeners = SetRegistry.listeners;
                    if (pluggedListeners != null)
                        for (final IHeadSetListener listener : pluggedListeners)
                            listener.onHeadSetPlugged();
                    break;
            }
        }
    }
}
