/*
 * Handles availability changes in one of two modes chosen by kind. Mode 0 logs the value and sends
 * it, boxed as an Integer, into a coroutine producer. Any other kind treats target as the
 * SmartMsManager and adjusts voice channel sessions.
 */
package app.account2;

import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ChannelsKt;

import app.voip2.CallManager;

import app.di.PreferenceStore;

import config.AppResources;

import core.CoreConfig;
import core.SdkEnvironment;

import tf.AccountSettingsNotifier;

import logging.LogHelper;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWUserAvailabilityListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.core.service.SmartMsManager;

public final class UserAvailabilityListener implements STWUserAvailabilityListener {
    /**
     * Selects the branch: 0 means target must be a ProducerScope, and any other value means a
     * SmartMsManager. A mismatched pair throws ClassCastException on the first callback.
     */
    public final int kind;
    public final Object target;

    public UserAvailabilityListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUserAvailabilityChanged(int availability) {
        switch (this.kind) {
            case 0:
                LogHelper.logValue("userAvailabilityChanged: ", availability, STWLoggerHelper.LOGGER, Pair.create("UserAvailabilityObserver", "userAvailabilityListener"), "Account");
                ChannelsKt.trySendBlocking((ProducerScope) this.target, Integer.valueOf(availability));
                break;
            default:
                SmartMsManager smartMsManager = (SmartMsManager) this.target;
                smartMsManager.getClass();
                STWLoggerHelper.LOGGER.d(Pair.create("SmartMsManager", "onUserAvailabilityChanged"), "AUTHENTICATION", "handle user availability changed");
                CallManager callManager = CallManager.INSTANCE;
                CoreConfig coreConfig = SdkEnvironment.sdkState;
                Context context = coreConfig.context;
                // The off-duty channel handling is skipped entirely unless this preference is set;
                // it defaults to false.
                if (PreferenceStore.getPreferences(context).getBoolean("off_duty_mute_notification_channel", false)) {
                    AccountSettingsNotifier.getInstance().getClass();
                    // This reads the stored availability, not the argument. A stored 0 restarts
                    // the channels stopped while off duty. Any other value first saves the
                    // off-duty channel list and then stops the channel sessions.
                    if (PreferenceStore.getPreferences(coreConfig.context).getLong(AppResources.longValue, "UserAvailability") == 0) {
                        VoipSessionManager.getInstance().startChannelStoppedWhenOffDuty();
                    } else {
                        VoipSessionManager.getInstance().getClass();
                        VoipSessionManager.saveChannelsStoppedWhenOffDuty();
                        VoipSessionManager.getInstance().stopChannelSessions();
                    }
                }
                SmartMsManager.handleUserAvailability();
                // This check runs whether or not the preference above is set. Availability 0
                // starts the auto-connected channels, and every other value stops their sessions.
                if (availability == 0) {
                    VoipSessionManager.getInstance().startAutoConnectedChannels();
                } else {
                    VoipSessionManager.getInstance().getClass();
                    VoipSessionManager.stopAutoConnectedChannelSessions();
                }
                break;
        }
    }
}
