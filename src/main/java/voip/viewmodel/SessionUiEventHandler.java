package voip.viewmodel;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;

import android.util.Pair;

import kotlinx.coroutines.CoroutineStart;

import app.callstate.CallState;
import app.callstate.Stopped;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Handles a session UI event: logs it, checks for waiting PTT calls when the
 * session stopped and stores the event as the current session state.
 */
public final class SessionUiEventHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    // view model receiving the session state
    public final BaseVoIPViewModel viewModel;

    // the CallState received from the flow
    public Object sessionEvent;

    /**
     * Arity 2 matches the (CallState, Continuation) pair passed to invoke.
     */
    public SessionUiEventHandler(BaseVoIPViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    /**
     * Creates a continuation carrying the incoming [CallState].
     */
    @Override
    public final Continuation create(Object event, Continuation completion) {
        SessionUiEventHandler sessionUiEventHandler = new SessionUiEventHandler(this.viewModel, completion);
        sessionUiEventHandler.sessionEvent = event;
        return sessionUiEventHandler;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        // Each emission gets a fresh handler so concurrent events never share sessionEvent.
        SessionUiEventHandler handler = (SessionUiEventHandler) this.create((CallState) obj1, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so invoke always returns Unit instead of the body's result.
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before any work is done.
        ResultKt.throwOnFailure(obj);
        CallState event = (CallState) this.sessionEvent;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoIPViewModel", "init"), "VOIP", "sessionUiEvent: " + event);
        boolean stopped = event instanceof Stopped;
        BaseVoIPViewModel viewModel = this.viewModel;
        if (stopped) {
            // A stopped session launches a separate job in the view model scope to look for the
            // next waiting PTT call; this handler does not wait for it.
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new PendingPttTeldaNia(viewModel, null));
        }

        // store the event as the current session state
        MutableStateFlow state = viewModel.getCallData().getPendingState();
        // Compare-and-set loop: retries until the value is swapped without a concurrent writer in
        // between, then the event replaces whatever was stored.
        Object current;
        do {
            current = state.getValue();
        } while (!state.compareAndSet(current, event));

        return Unit.INSTANCE;
    }

}
