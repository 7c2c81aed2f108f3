/*
 * PhoneStateListener counterpart of CallStateTelephonyCallback. Kind 0 forwards only changed
 * states to a PhoneStateHelper and records them, other kinds forward every state to
 * CellularCallStateHandler, and the incoming number is ignored.
 */
package app.util;

import android.telephony.PhoneStateListener;

import app.call3.CellularCallStateHandler;

public final class LegacyCallStateListener extends PhoneStateListener {

    public final int kind;
    public final Object target;

    public LegacyCallStateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (kind == 0) {
            PhoneStateHelper phoneStateHelper = (PhoneStateHelper) target;
            if (phoneStateHelper.callState != state) {
                // The previous state is still in callState while the helper reacts.
                phoneStateHelper.onCallStateChanged(state);
                ((PhoneStateHelper) target).callState = state;
            }
        } else {
            CellularCallStateHandler.updateCallState(state);
        }
    }
}
