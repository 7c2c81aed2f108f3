/*
 * A callback contract that is told of broadcast and availability changes as booleans, and of
 * call-state changes through a VoipActionCallback.
 */
package contact.listener;

import calling.ui.BaseCallback;

import app.voip5.VoipActionCallback;

public interface ContactVisibilityListener extends BaseCallback {
    void onBroadcastChanged(boolean enabled);

    void onCallStateChanged(VoipActionCallback callback);

    void onAvailabilityChanged(boolean enabled);
}
