package app.ixnotro;

import app.coroutines.Continuation;
import app.coroutines.core.CoroutineScope;
import app.coroutines.internal.SuspendLambda;
import app.coroutines.intrinsics.CoroutineSingletons;
import app.functions.Function2;
import app.lazy.UnitValue;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;

/**
 * Subscribes the lone-worker view model to cloud-storage quota status events.
 */
public final class QuotaStatusSubscriber extends SuspendLambda
        implements Function2 {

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
        return ((QuotaStatusSubscriber) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        // The subscription is registered with the view model so it is disposed along with it;
        // otherwise events would keep arriving after the screen is gone.
        viewModel.addDisposable(STWAccountManagerKt.INSTANCE.subscribeFor(new String[]{"quota.status.cloud.storage.received"}, new com.google.firebase.messaging.o_2(viewModel, 15)));
        return UnitValue.INSTANCE;
    }
}
