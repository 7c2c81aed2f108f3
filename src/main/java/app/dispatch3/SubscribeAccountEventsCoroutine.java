/*
 * Registers the MdmActivationViewModel for account registration and login events, as a suspend
 * lambda. invoke creates a copy that shares the view model and runs it at once. The body rethrows
 * a failed result, calls subscribeFor once and returns Unit without suspending.
 */
package app.dispatch3;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;

import app.callback.SwitchCallbackAdapter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SubscribeAccountEventsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public SubscribeAccountEventsCoroutine(MdmActivationViewModel mdmActivationViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = mdmActivationViewModel;
    }

    public final MdmActivationViewModel viewModel;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SubscribeAccountEventsCoroutine subscribeAccountEventsCoroutine = new SubscribeAccountEventsCoroutine(this.viewModel, continuation);
        return subscribeAccountEventsCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SubscribeAccountEventsCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Eight event names are passed: registration success and error, service configuration and
        // organization success, login success and error, and login synchronization start and
        // finish. All of them go to one SwitchCallbackAdapter that wraps the view model with the
        // value 1.
        STWAccountManagerKt.INSTANCE.subscribeFor(new String[]{"account.registration.success", "account.registration.error", "account.registration.service.configuration.success", "account.registration.service.organization.success", "account.login.success", "account.login.error", "account.login.synchronization.started", "account.login.synchronization.finished"}, new SwitchCallbackAdapter(this.viewModel, 1));
        return Unit.INSTANCE;
    }
}
