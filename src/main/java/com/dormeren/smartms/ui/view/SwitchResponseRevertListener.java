/*
 * Answers the confirm request raised by SwSwitchCheckedChangeListener: on refusal it toggles the
 * switch back, then in either case enables it and restores full alpha on the button.
 */
package com.dormeren.smartms.ui.view;

import android.util.Pair;
import android.widget.CompoundButton;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Reverts the switch when the change is not confirmed, then enables it again
 */
public final class SwitchResponseRevertListener implements ConfirmationCallback {

    public final SwSwitchCheckedChangeListener swSwitchCheckedChangeListener;
    public final CompoundButton buttonView;

    public SwitchResponseRevertListener(SwSwitchCheckedChangeListener swSwitchCheckedChangeListener, CompoundButton buttonView) {
        this.swSwitchCheckedChangeListener = swSwitchCheckedChangeListener;
        this.buttonView = buttonView;
    }

    @Override
    public final void onConfirmed(boolean isConfirmed) {
        STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onResponse"), "VOIP|VOIP_Channel", "isConfirmed = " + isConfirmed);
        if (!isConfirmed) {
            swSwitchCheckedChangeListener.switchView.toggle();
        }
        // This runs for both outcomes, undoing the disabled state and 0.3 alpha set before the
        // request.
        swSwitchCheckedChangeListener.switchView.setEnabled(true);
        buttonView.setAlpha(1f);
    }
}
