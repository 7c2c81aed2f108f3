/*
 * Forwards checked-state changes of an SwSwitch to up to two listeners, each given a
 * ConfirmationCallback that can undo the change. The confirm listener is called only for touched
 * changes; it disables the switch and dims the button until SwitchResponseRevertListener answers.
 * The touched-aware listener is called for every change and receives the touch flag plus a
 * SwitchResponseToggleListener.
 */
package com.dormeren.smartms.ui.view;

import android.util.Pair;
import android.widget.CompoundButton;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Processes {@link SwSwitch} state changes and forwards them to its listeners
 */
public final class SwSwitchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final SwSwitch switchView;

    public SwSwitchCheckedChangeListener(SwSwitch switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onCheckedChanged"), "VOIP|VOIP_Channel", "onCheckedChanged called isChecked = " + isChecked
                + " mIsTouched = " + switchView.touched);
        // The flag is copied and cleared before the listeners run, so a toggle made by a callback
        // arrives untouched and does not call the confirm listener again.
        final boolean touched = switchView.touched;
        switchView.setTouched(false);
        if (switchView.getOnToggleChangeStateListener() != null && touched) {
            switchView.setEnabled(false);
            buttonView.setAlpha(0.3f); //disabled look
            STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onCheckedChanged"), "VOIP|VOIP_Channel",
                    "mOnToggleChangeStateListener call listener");
            switchView.getOnToggleChangeStateListener().onToggleChangeState(isChecked,
                    new SwitchResponseRevertListener(SwSwitchCheckedChangeListener.this, buttonView));
        }
        if (switchView.getOnToggleChangeStateWithTouchedListener() != null) {
            STWLoggerHelper.LOGGER.i(Pair.create("SwSwitch", "onCheckedChanged"), "VOIP|VOIP_Channel", "mOnToggleChangeStateWithTouchedListener call listener");
            switchView.getOnToggleChangeStateWithTouchedListener().onToggleChangeStateWithTouched(isChecked,
                    touched, new SwitchResponseToggleListener(SwSwitchCheckedChangeListener.this));
        }
        // reset the touch flag
        switchView.setTouched(false);
    }
}
