/*
 * A one-shot coroutine body that subscribes the SettingsValviRoViewModel to a single account event
 * and passes the returned Disposable to its addDisposable. On each event the listener asks
 * CloudStorageHelper whether the quota is exceeded. It then writes only that flag into the shared
 * SettingsListUIState with a compareAndSet loop.
 */
package app.ixnotro;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import kotlin.ResultKt;

public final class QuotaStatusSubscriber extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public final SettingsValviRoViewModel viewModel;

    public QuotaStatusSubscriber(SettingsValviRoViewModel settingsValviRoViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = settingsValviRoViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new QuotaStatusSubscriber(viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create builds a fresh instance bound to the caller's continuation, and invokeSuspend
        // then runs it with Unit as the resume value.
        return ((QuotaStatusSubscriber) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, so no subscription is made in that
        // case.
        ResultKt.throwOnFailure(obj);
        // The body has no suspension point: it subscribes, registers the handle and returns Unit
        // at once. The listener then runs once per delivered event and ignores the event's
        // contents.
        viewModel.addDisposable(STWAccountManagerKt.INSTANCE.subscribeFor(new String[]{"quota.status.cloud.storage.received"}, event -> {
            // The storage-full flag (last field, mask 65535) follows the quota check, as the home screen's quota listener does.
            boolean exceeded = app.voip4.CloudStorageHelper.isQuotaExceeded();
            SettingsListUIState current;
            // The quota flag is read before this loop. A retry after another writer changes state
            // therefore reuses the same reading, and only the swap is repeated.
            do {
                current = viewModel.state.getValue();
            } while (!viewModel.state.compareAndSet(current, SettingsListUIState.copy(current, false, false, false, false, false, false, false, false, false, false, false, false, false, null, 0, false, exceeded, 65535)));
        }));
        return Unit.INSTANCE;
    }
}
