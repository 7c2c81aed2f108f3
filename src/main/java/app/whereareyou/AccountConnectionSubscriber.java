/*
 * Subscribes the view model, from a coroutine, to account connection state changes and gives the
 * returned subscription to the view model through addDisposable so it is kept with the view
 * model's other subscriptions. The listener is a ConnectionEventListener built with the view model
 * and kind 0. GeolocationStatusSubscriber uses the same listener class with kind 1. invoke makes a
 * fresh copy through create and runs invokeSuspend once.
 */
package app.whereareyou;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AccountConnectionSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WhereAreYouViewModel viewModel;

    public AccountConnectionSubscriber(WhereAreYouViewModel whereAreYouViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = whereAreYouViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AccountConnectionSubscriber(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AccountConnectionSubscriber accountConnectionSubscriber = (AccountConnectionSubscriber) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        accountConnectionSubscriber.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        WhereAreYouViewModel whereAreYouViewModel = this.viewModel;
        // Each run subscribes again. Running the coroutine twice therefore registers two
        // listeners, and both Disposables are added to the view model.
        whereAreYouViewModel.addDisposable(STWAccountManagerKt.INSTANCE.subscribeFor(new String[]{"account.connection.state.changed"}, new ConnectionEventListener(whereAreYouViewModel, 0)));
        return Unit.INSTANCE;
    }
}
