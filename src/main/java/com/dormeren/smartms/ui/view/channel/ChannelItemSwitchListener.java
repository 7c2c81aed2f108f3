package com.dormeren.smartms.ui.view.channel;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.ui.view.SwitchResponseToggleListener;
import com.dormeren.smartms.ui.view.ToggleStateWithTouchedListener;

import com.dormeren.smartms.voip.util.ChannelSwitchActions;

/**
 * The on/off switch of a {@link ChannelItemView} row: a user toggle connects to the row's channel
 * (on) or leaves it (off), and the switch waits on the callback (a refusal reverts it), as the
 * Kotlin row's switch does through the channel list's connect / disconnect. Changes made by code
 * do nothing here: the row detaches this listener around its own setChecked calls.
 */
public final class ChannelItemSwitchListener implements ToggleStateWithTouchedListener {

    public final ChannelItemView view;

    public ChannelItemSwitchListener(ChannelItemView view) {
        this.view = view;
    }

    @Override
    public void onToggleChangeStateWithTouched(boolean isChecked, boolean isTouched, SwitchResponseToggleListener callback) {
        if (!isTouched) {
            return;
        }
        VoipChannelItem channelItem = view.channelItem;
        STWLoggerHelper.LOGGER.d(Pair.create("ChannelItemView", "onToggleChangeState"), "VOIP|VOIP_Channel",
                "click on switch channel button = " + isChecked);
        if (channelItem == null) {
            callback.onConfirmed(false);
            return;
        }
        if (isChecked) {
            ChannelSwitchActions.joinChannel(view.getContext(), String.valueOf(channelItem.getChannelSessionId()), false, callback);
        } else {
            ChannelSwitchActions.leaveChannel(view.getContext(), String.valueOf(channelItem.getChannelSessionId()), callback);
        }
    }
}
