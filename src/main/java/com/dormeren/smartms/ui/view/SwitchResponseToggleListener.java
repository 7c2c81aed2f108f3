/*
 * Answers the touched-aware listener's request from SwSwitchCheckedChangeListener by toggling the
 * switch back when the change is refused. Unlike SwitchResponseRevertListener it changes no
 * enabled state or alpha, since that path never disables the switch.
 */
package com.dormeren.smartms.ui.view;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class SwitchResponseToggleListener implements ConfirmationCallback {

    public final SwSwitchCheckedChangeListener swSwitchCheckedChangeListener;

    public SwitchResponseToggleListener(SwSwitchCheckedChangeListener swSwitchCheckedChangeListener) {
        this.swSwitchCheckedChangeListener = swSwitchCheckedChangeListener;
    }

    @Override
    public final void onConfirmed(boolean isConfirmed) {
        STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onResponse"), "VOIP|VOIP_Channel", "isConfirmed = " + isConfirmed);
        if (!isConfirmed)
            swSwitchCheckedChangeListener.switchView.toggle();
    }
}
