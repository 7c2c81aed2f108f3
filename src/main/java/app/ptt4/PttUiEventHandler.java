/*
 * Three-argument suspend lambda that combines the latest push-to-talk Signal with the current
 * CallState and updates a BasePttActivity's views. A Stopped state changes nothing, and
 * FloorDeniedPttState goes to an AmbientStoppedContract view. Otherwise a held call shows its hold
 * state, and a reconnecting call with an idle floor shows reconnecting. Every remaining case sets
 * the WalkieTalkieView push button from the signal.
 */
package app.ptt4;

import android.util.Pair;

import app.callstate.CallState;
import app.callstate.FloorDeniedPttState;
import app.callstate.FloorIdlePttState;
import app.callstate.InCall;
import app.callstate.Signal;
import app.callstate.Stopped;
import kotlin.Unit;
import app.voip5.BaseVoipActivity;
import app.walkietalkie.ui.WalkieTalkieView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import calling.ui.AmbientStoppedContract;
import calling.ui.CallConnectionView;
import calling.ui.CallStateCallback;

public final class PttUiEventHandler extends SuspendLambda implements Function3<Object, Object, Object, Object>
{
    /**
     * invoke fills signal and event on each new instance before its body runs.
     */
    public Signal signal;
    public CallState event;
    public final BasePttActivity activity;

    public PttUiEventHandler(final BasePttActivity activity, final Continuation continuation) {
        super(3, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        // A new instance is made per call, with the third argument as its continuation. The body
        // runs directly and returns Unit without suspending.
        final PttUiEventHandler pttUiEventHandler = new PttUiEventHandler(this.activity, (Continuation)o3);
        pttUiEventHandler.signal = (Signal)o;
        pttUiEventHandler.event = (CallState)o2;
        final Unit instance = Unit.INSTANCE;
        pttUiEventHandler.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object state) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(state);
        final Signal signal = this.signal;
        final CallState event = this.event;
        STWLoggerHelper.LOGGER.d(Pair.create("BasePttActivity", "initEvents"), "PTT_CALL", "pttUiEvents: " + signal);
        // A stopped call ends handling before any view is touched, whatever the signal.
        if (event instanceof Stopped) {
            return Unit.INSTANCE;
        }
        if (signal instanceof FloorDeniedPttState) {
            // A denied floor is ignored when the base view does not implement
            // AmbientStoppedContract.
            if (((BaseVoipActivity)this.activity).getBaseVoipView() instanceof AmbientStoppedContract) {
                ((AmbientStoppedContract)((BaseVoipActivity)this.activity).getBaseVoipView()).onSignal(signal, (BaseVoipActivity)this.activity);
            }
        }
        else if (signal instanceof FloorIdlePttState) {
            // For an idle floor, hold takes precedence over reconnecting. Both flags are read only
            // for InCall states.
            if (event instanceof InCall) {
                final InCall inCall = (InCall)event;
                if (inCall.onHold) {
                    // When the call listener is not a CallStateCallback, the hold case falls back
                    // to setting the push button, which requires the base view to be a
                    // WalkieTalkieView.
                    final CallConnectionView callEventListener = ((BaseVoipActivity)this.activity).callEventListener;
                    if (callEventListener instanceof CallStateCallback) {
                        final CallStateCallback callStateCallback = (CallStateCallback)callEventListener;
                        if (callStateCallback != null) {
                            callStateCallback.showOnHold();
                        }
                    }
                    else {
                        ((WalkieTalkieView)((BaseVoipActivity)this.activity).getBaseVoipView()).setPushButtonState(signal, false);
                    }
                }
                else if (inCall.reconnecting) {
                    // With a null listener, reconnecting updates nothing, and the push button is
                    // left as it was.
                    final CallConnectionView callEventListener2 = ((BaseVoipActivity)this.activity).callEventListener;
                    if (callEventListener2 != null) {
                        callEventListener2.showReconnecting();
                    }
                }
                else {
                    ((WalkieTalkieView)((BaseVoipActivity)this.activity).getBaseVoipView()).setPushButtonState(signal, false);
                }
            }
            else {
                ((WalkieTalkieView)((BaseVoipActivity)this.activity).getBaseVoipView()).setPushButtonState(signal, false);
            }
        }
        else if (event instanceof InCall && ((InCall)event).onHold) {
            // Signals that are neither denied nor idle still show hold for a held call.
            // Reconnecting is not checked in this path, so that state goes to the push button.
            final CallConnectionView callEventListener3 = ((BaseVoipActivity)this.activity).callEventListener;
            if (callEventListener3 instanceof CallStateCallback) {
                final CallStateCallback callStateCallback2 = (CallStateCallback)callEventListener3;
                if (callStateCallback2 != null) {
                    callStateCallback2.showOnHold();
                }
            }
            else {
                ((WalkieTalkieView)((BaseVoipActivity)this.activity).getBaseVoipView()).setPushButtonState(signal, false);
            }
        }
        else {
            ((WalkieTalkieView)((BaseVoipActivity)this.activity).getBaseVoipView()).setPushButtonState(signal, false);
        }
        // The result is Unit whichever branch ran.
        return Unit.INSTANCE;
    }
}
