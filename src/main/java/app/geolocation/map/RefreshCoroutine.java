/*
 * Moves the ChooseLocationFragment camera from inside a coroutine. invoke builds a fresh instance
 * through create and runs it at once. invokeSuspend rethrows a failed result, calls moveCamera on
 * the captured screen and returns Unit without suspending.
 */
package app.geolocation.map;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RefreshCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final /* synthetic */ ChooseLocationFragment screen;

    public RefreshCoroutine(ChooseLocationFragment chooseLocationFragment, Continuation continuation) {
        super(2, continuation);
        this.screen = chooseLocationFragment;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new RefreshCoroutine(this.screen, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((RefreshCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed result is rethrown here, before any call reaches the screen.
        ResultKt.throwOnFailure(result);
        this.screen.moveCamera();
        return Unit.INSTANCE;
    }
}
