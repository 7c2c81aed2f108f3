/*
 * Coroutine body that subscribes to the quota.status.cloud.storage.received account event, using
 * an AccountEventListener built on the captured MainScreenViewModel. The returned Disposable is
 * handed to that view model, so the subscription can still be ended through it after this
 * coroutine has finished. The body returns Unit right away without suspending.
 */
package app.dispatch3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import serialization.Serializer;

public final class QuotaSubscriptionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainScreenViewModel this$0;

    public QuotaSubscriptionCoroutine(MainScreenViewModel mainScreenViewModel, Continuation continuation) {
        super(2, continuation);
        this.this$0 = mainScreenViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new QuotaSubscriptionCoroutine(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((QuotaSubscriptionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MainScreenViewModel mainScreenViewModel = this.this$0;
        AccountEventListener accountEventListener = new AccountEventListener(mainScreenViewModel, 2);
        // subscribeFor takes an array of event names; only one name is subscribed here.
        Disposable disposable = STWAccountManagerKt.INSTANCE.subscribeFor(new String[]{"quota.status.cloud.storage.received"}, accountEventListener);
        Serializer companion = MainScreenViewModel.Companion;
        // Without this step the returned Disposable would be dropped, and nothing would keep a
        // handle to end the subscription.
        mainScreenViewModel.addDisposable(disposable);
        return Unit.INSTANCE;
    }
}
