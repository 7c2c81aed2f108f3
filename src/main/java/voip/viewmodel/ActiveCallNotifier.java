/*
 * Reads the active call from the call manager singleton and launches a separate coroutine in the
 * view model's scope that hands that call to the consumer action through CallInvoker. The action
 * runs in the launched job with the value read here, not with a later read. create copies the view
 * model and action into a fresh instance for each run, and invoke runs that instance at once and
 * returns Unit.
 */
package voip.viewmodel;

import kotlin.ResultKt;
import androidx.lifecycle.ViewModelKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Forwards the current active call to the consumer action.
 */
public final class ActiveCallNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public ActiveCallNotifier(BaseVoIPViewModel viewModel, Function1 action,
                                 Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.action = action;
    }

    // view model whose coroutine scope is used to launch the inner callback action
    public final BaseVoIPViewModel viewModel;

    // consumer action
    public final Function1 action;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ActiveCallNotifier(this.viewModel, this.action,
         completion);
    }

    @Override
    public final Object invoke(Object o, Object obj) {
        ActiveCallNotifier stateCollector = (ActiveCallNotifier) this.create((CoroutineScope) o, (Continuation) obj);
        Unit unit = Unit.INSTANCE;
        stateCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);

        // Read once, before the launch, so the inner job gets this snapshot.
        STWVCall call = STWCallManager.getInstance().getActiveCall();
        // Launched with an empty context and default start, so the job uses the view model scope's
        // dispatcher and is cancelled together with that scope.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this.viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CallInvoker(this.action, call, null));
        return Unit.INSTANCE;
    }
}
