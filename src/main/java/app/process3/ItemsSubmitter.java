/*
 * Coroutine block that hands a list of items to a ProcessListCallback in one call, with no
 * suspension. invoke goes through create, which builds a copy tied to the completion, then runs
 * invokeSuspend with Unit. invokeSuspend rethrows a failed resume value before invoking the
 * callback.
 */
package app.process3;

import app.mybusiness2.ProcessListCallback;
import java.util.ArrayList;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ItemsSubmitter extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final kotlin.jvm.functions.Function1 callback;

    /**
     * Stored as passed, and create hands the same list to the copy, so later changes to it are
     * seen by the callback.
     */
    public final List items;

    public ItemsSubmitter(ProcessListCallback callback, ArrayList items, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.items = items;
    }

    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new ItemsSubmitter((ProcessListCallback) this.callback, (ArrayList) this.items, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ItemsSubmitter) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.callback.invoke(this.items);
        return Unit.INSTANCE;
    }
}
