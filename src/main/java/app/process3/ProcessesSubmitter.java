/*
 * Coroutine block, run by ProcessListCollector on the Main dispatcher, that passes a process list
 * to a callback in one call without suspending. create copies the callback and list into a new
 * instance tied to the completion, and invoke runs that copy's invokeSuspend with Unit.
 */
package app.process3;

import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ProcessesSubmitter extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final kotlin.jvm.functions.Function1 callback;

    public final List processes;

    public ProcessesSubmitter(kotlin.jvm.functions.Function1 callback, List processes, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.processes = processes;
    }

    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new ProcessesSubmitter(this.callback, this.processes, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ProcessesSubmitter) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // There is no null check: a null callback throws here, while a null list is passed through
        // unchanged.
        this.callback.invoke(this.processes);
        return Unit.INSTANCE;
    }
}
