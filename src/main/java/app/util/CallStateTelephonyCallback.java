/*
 * Receives call-state changes through the TelephonyCallback API and routes them by kind. Kind 0
 * updates a PhoneStateHelper only when the state differs from its stored one; any other kind
 * forwards every state to CellularCallStateHandler.
 */
package app.util;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyCallback.CallStateListener;

import app.call3.CellularCallStateHandler;

public final class CallStateTelephonyCallback extends TelephonyCallback implements CallStateListener {
    public final int kind;
    public final Object target;

    public CallStateTelephonyCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onCallStateChanged(int i) {
        if (kind == 0) {
            PhoneStateHelper phoneStateHelper = (PhoneStateHelper) target;
            if (phoneStateHelper.callState != i) {
                // The helper's callState still holds the previous state while its handler runs.
                phoneStateHelper.onCallStateChanged(i);
                ((PhoneStateHelper) this.target).callState = i;
            }
        } else {
            CellularCallStateHandler.updateCallState(i);
        }
    }
}
