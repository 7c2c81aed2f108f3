/*
 * Subscribes a view model, from a coroutine, to three geolocation events: status changed, feature
 * parameter changed and dispatcher-allowed. The returned subscription is kept through
 * addDisposable. The listener is a ConnectionEventListener of kind 1 bound to the same view model,
 * while AccountConnectionSubscriber uses kind 0 for account events. invoke builds a new instance
 * through create and runs invokeSuspend once, returning Unit.
 */
package app.whereareyou;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class GeolocationStatusSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WhereAreYouViewModel viewModel;

    public GeolocationStatusSubscriber(WhereAreYouViewModel whereAreYouViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = whereAreYouViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GeolocationStatusSubscriber(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        GeolocationStatusSubscriber geolocationStatusSubscriber = (GeolocationStatusSubscriber) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        geolocationStatusSubscriber.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        WhereAreYouViewModel whereAreYouViewModel = this.viewModel;
        // All three event names share one listener and one Disposable, so disposing it stops all
        // three at once. Each run adds another subscription.
        whereAreYouViewModel.addDisposable(STWGeolocationApi.INSTANCE.subscribeFor(new String[]{"geolocation.status.changed", "geolocation.feature.param.changed", "geolocation.feature.is.dispatcher.allowed"}, new ConnectionEventListener(whereAreYouViewModel, 1)));
        return Unit.INSTANCE;
    }
}
