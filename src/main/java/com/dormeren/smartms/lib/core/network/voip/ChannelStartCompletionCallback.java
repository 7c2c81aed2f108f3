/*
 * Completion callback whose mode selects one of two session-manager flows: mode 0 for
 * auto-connected channels, and any other value for channels stopped while off duty. On success,
 * mode 0 only logs, while other modes clear a stored preference of channel session IDs. On error,
 * both modes pass the error code to CallManager.requestPermissions together with a permission
 * callback. That callback re-runs the matching start method on the owner once the needed
 * permissions return.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.util.Pair;

import app.call5.CallManager;
import app.di.PreferenceStore;
import core.SdkEnvironment;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.logger.Logger;

public final class ChannelStartCompletionCallback implements CompletionCallback {

    public ChannelStartCompletionCallback(VoipSessionManager manager, int mode) {
        this.mode = mode;
        this.owner = manager;
    }

    @Override
    public final void onCompletion(STWVCall call) {
        // Only 0 is special; every nonzero mode takes the default branch.
        switch (mode) {
            case 0:
                Logger.d(Pair.create("MCPTTManager", "startAutoConnectedChannels"), "VOIP", "onCompletion");
                return;
            default:
                Logger.d(Pair.create("MCPTTManager", "startChannelStoppedWhenOFFDuty"), "VOIP", "onCompletion");
                // Writing null clears the saved channel session IDs after the off-duty restart
                // completes.
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put("channels_sessions_ids_when_mute_notification_channel_allowed", (String) null);
        }
    }

    @Override
    public final void onError(CallError callError) {
        switch (mode) {
            case 0: {
                Logger.d(Pair.create("MCPTTManager", "startAutoConnectedChannels"), "VOIP", "onError callFailReason = " + callError.getCode());
                // The permission callback retries startAutoConnectedChannels on the owner once the
                // required permissions come back; the permission error codes 2, 3 and 4 are the
                // media types requestPermissions asks for (any other code asks nothing).
                CallManager.getInstance().requestPermissions(callError.getCode(), new AutoConnectPermissionCallback(this));
                return;
            }
            default: {
                Logger.d(Pair.create("MCPTTManager", "startChannelStoppedWhenOFFDuty"), "VOIP", "onError");
                // Mirrors mode 0, but the stop permission callback re-invokes
                // startChannelStoppedWhenOffDuty on the owner instead.
                CallManager.getInstance().requestPermissions(callError.getCode(), new ChannelStopPermissionCallback(this));
            }
        }
    }

    public final VoipSessionManager owner;

    public final int mode;
}
