/*
 * Coroutine body that subscribes an IxnoTroEventListener (id 3) to the cloud-storage quota event
 * on the account manager. It then hands the subscription to the view model through addDisposable.
 * It completes without suspending, so one run registers exactly one subscription.
 */
package app.ixnotro;

import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.lib.core.api_ktx.events.MultiObservableApi;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

public final class CloudStorageQuotaSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IxnoTroViewModel viewModel;

    public CloudStorageQuotaSubscriber(IxnoTroViewModel ixnoTroViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = ixnoTroViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A fresh instance for each start keeps each run's coroutine state separate. The scope
        // argument is not used.
        return new CloudStorageQuotaSubscriber(this.viewModel, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CloudStorageQuotaSubscriber subscriber = (CloudStorageQuotaSubscriber) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body finishes synchronously, so Unit is returned without checking for a suspension
        // marker.
        subscriber.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(obj);
        MultiObservableApi api = STWAccountManagerKt.INSTANCE;
        String[] events = {"quota.status.cloud.storage.received"};
        IxnoTroViewModel viewModel = this.viewModel;
        viewModel.addDisposable(api.subscribeFor(events, new IxnoTroEventListener(viewModel, 3)));
        return Unit.INSTANCE;
    }
}
