/*
 * Refreshes the WhereAreYouFragment map from inside a coroutine. invoke creates a fresh instance
 * via create and runs it immediately. invokeSuspend rethrows a failed result, then updates the
 * screen and returns Unit without suspending.
 */
package app.geolocation.map;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ShowContentCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final /* synthetic */ WhereAreYouFragment screen;

    public ShowContentCoroutine(WhereAreYouFragment whereAreYouFragment, Continuation continuation) {
        super(2, continuation);
        this.screen = whereAreYouFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Only the screen reference carries over; the scope argument is unused.
        return new ShowContentCoroutine(this.screen, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((ShowContentCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        // hasUserPins is evaluated only after refreshMapItems returns, so the visibility passed on
        // the next line reflects the screen as the refresh left it.
        this.screen.refreshMapItems();
        this.screen.setLastLocationPinsVisible(this.screen.hasUserPins());
        return Unit.INSTANCE;
    }
}
