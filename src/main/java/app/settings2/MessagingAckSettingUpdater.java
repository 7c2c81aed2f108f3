/*
 * Runs as a task that announces a change of the message-acknowledgement setting. It dispatches
 * MessagingSettingsChanged carrying the constructor flag, then reads the stored
 * AllowMessageRequiresAck preference (false if never set). Only when MessagingManager has pending
 * requests does it schedule a MessagingSettingsNotifier with that stored value.
 */
package app.settings2;

import core.SdkEnvironment;

import app.di.PreferenceStore;

import app.messaging3.MessagingManager;
import app.messaging3.MessagingSettingsNotifier;

import app.timer.TaskExecutor;

import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessagingSettingsChanged;
import com.dormeren.smartms.lib.logger.Logger;

import android.util.Pair;

public final class MessagingAckSettingUpdater implements Runnable {

    public final boolean allowMessageRequiresAck;

    public MessagingAckSettingUpdater(boolean allowMessageRequiresAck) {
        this.allowMessageRequiresAck = allowMessageRequiresAck;
    }

    @Override
    public final void run() {
        app.messaging2.MessagingManager.INSTANCE.dispatchEvent(new MessagingSettingsChanged(allowMessageRequiresAck, "settings.ack.allow.changed"));
        MessagingManager messagingManager = MessagingManager.INSTANCE;
        boolean storedAllowMessageRequiresAck = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked("AllowMessageRequiresAck", false);
        Logger.d(Pair.create("MessagingManager", "dispatchMessageRequireAckFeatureChanged"), "MESSAGE",
                "allowMessageRequiresAck = " + storedAllowMessageRequiresAck);
        // The notifier gets the stored preference, not the constructor value, so the two agree
        // only if the preference was written before this runs.
        if (!MessagingManager.pendingRequests.isEmpty()) {
            TaskExecutor.execute(new MessagingSettingsNotifier(messagingManager, storedAllowMessageRequiresAck, 0));
        }
    }
}
