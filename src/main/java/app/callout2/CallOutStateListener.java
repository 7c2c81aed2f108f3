/*
 * Turns call-connection events into view updates for a VoIPLiveCallOutView: each callback logs its
 * state under the CALL_OUT tag, then onReconnected shows the view's reconnect indicator and
 * onConnected hides it.
 */
package app.callout2;

import android.util.Pair;

import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import calling.ui.CallConnectionView;

public final class CallOutStateListener implements CallConnectionView {

    /**
     * Set once by the constructor; both callbacks call it without a null check.
     */
    public final VoIPLiveCallOutView callOutView;

    public CallOutStateListener(VoIPLiveCallOutView callOutView) {
        this.callOutView = callOutView;
    }

    @Override
    public final void onReconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInCalling"), "CALL_OUT", "calling state in onReconnected");
        this.callOutView.showReconnectIndicator();
    }

    @Override
    public final void onConnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("VoIPLiveCallOutView", "setViewInCalling"), "CALL_OUT","calling state in onConnected");
        this.callOutView.hideReconnectIndicator();
    }
}
