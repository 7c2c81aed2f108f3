/*
 * Combines a PTT signal with the current call state and updates the PTT activity's UI from the
 * pair. invoke builds a new handler holding both values and returns whatever invokeSuspend
 * returns. Checks run in a fixed order: a Stopped state first, then a floor-denied signal, then a
 * floor-idle signal with its in-call cases, and finally any other signal, which sets the push
 * button state on the WalkieTalkieView.
 */
package app.ptt2;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.callstate.CallState;
import app.callstate.FloorDeniedPttState;
import app.callstate.FloorIdlePttState;
import app.callstate.InCall;
import app.callstate.Signal;
import app.callstate.Stopped;
import kotlin.Unit;
import app.walkietalkie.ui.WalkieTalkieView;
import calling.ui.AmbientListeningStateContract;
import calling.ui.AmbientStoppedContract;
import calling.ui.CallConnectionView;
import calling.ui.CallStateCallback;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class PttUiEventHandler extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Call state for this invocation, set by invoke before invokeSuspend runs.
     */
    public CallState event;
    public final BasePttActivity host;
    /**
     * PTT signal for this invocation, also set by invoke.
     */
    public Signal signal;

    @Override
    public final Object invoke(Object signalValue, Object stateValue, Object continuationValue) {
        Signal signal = (Signal) signalValue;
        CallState callState = (CallState) stateValue;
        Continuation continuation = (Continuation) continuationValue;
        PttUiEventHandler pttUiEventHandler = new PttUiEventHandler(this.host, continuation);
        pttUiEventHandler.signal = signal;
        pttUiEventHandler.event = callState;
        // The result is Unit in most paths but null in one reconnecting case, and that value is
        // passed straight back.
        return pttUiEventHandler.invokeSuspend(Unit.INSTANCE);
    }

    public PttUiEventHandler(BasePttActivity basePttActivity, Continuation continuation) {
        super(3, continuation);
        this.host = basePttActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Signal signal = this.signal;
        CallState callState = this.event;
        STWLoggerHelper.LOGGER.d(Pair.create("BasePttActivity", "initEvents"), "PTT_CALL", "pttUiEvents: " + signal);
        Unit unitValue = Unit.INSTANCE;
        // A Stopped state takes precedence over any signal; the session is marked stopped only if
        // the view implements AmbientListeningStateContract, otherwise nothing is done.
        if (callState instanceof Stopped) {
            int marker = BasePttActivity.companionMarker;
            if (this.host.getBaseVoipView() instanceof AmbientListeningStateContract) {
                this.host.setSessionStopped(((Stopped) callState).reason);
            }
        } else if (signal instanceof FloorDeniedPttState) {
            int marker = BasePttActivity.companionMarker;
            if (this.host.getBaseVoipView() instanceof AmbientStoppedContract) {
                ((AmbientStoppedContract) this.host.getBaseVoipView()).handleSignal(signal, this.host);
            }
        } else if (signal instanceof FloorIdlePttState) {
            if (callState instanceof InCall) {
                InCall inCall = (InCall) callState;
                // Example: onHold true with callEventListener null fails the instanceof test, so
                // the push button state is updated instead of calling onHold.
                if (inCall.onHold) {
                    int marker = BasePttActivity.companionMarker;
                    CallConnectionView callConnectionView = this.host.callEventListener;
                    if (!(callConnectionView instanceof CallStateCallback)) {
                        ((WalkieTalkieView) this.host.getBaseVoipView()).setPushButtonState(signal, false);
                        return unitValue;
                    }
                    CallStateCallback callStateCallback = (CallStateCallback) callConnectionView;
                    if (callStateCallback != null) {
                        callStateCallback.onHold();
                        return unitValue;
                    }
                } else {
                    // Not reconnecting means a plain in-call idle floor, so only the push button
                    // is updated.
                    if (!inCall.reconnecting) {
                        int marker = BasePttActivity.companionMarker;
                        ((WalkieTalkieView) this.host.getBaseVoipView()).setPushButtonState(signal, false);
                        return unitValue;
                    }
                    int marker = BasePttActivity.companionMarker;
                    // While reconnecting, the listener is told the connection is back if one is
                    // set.
                    CallConnectionView callConnectionView2 = this.host.callEventListener;
                    if (callConnectionView2 != null) {
                        callConnectionView2.onReconnected();
                        return unitValue;
                    }
                }
                // No call listener handled the event
                unitValue = null;
            } else {
                // An idle floor outside an InCall state just updates the push button.
                int marker = BasePttActivity.companionMarker;
                ((WalkieTalkieView) this.host.getBaseVoipView()).setPushButtonState(signal, false);
            }
        } else {
            // Each remaining signal type updates the push button; the cast requires the view to be
            // a WalkieTalkieView.
            int marker = BasePttActivity.companionMarker;
            ((WalkieTalkieView) this.host.getBaseVoipView()).setPushButtonState(signal, false);
        }
        return unitValue;
    }
}
