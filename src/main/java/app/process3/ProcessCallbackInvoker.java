/*
 * Coroutine block that delivers one STWProcess to a ProcessFormCallback without suspending. invoke
 * builds a copy bound to the completion via create and runs its invokeSuspend with Unit.
 * invokeSuspend first rethrows any failure passed in, then calls the callback if one exists.
 */
package app.process3;

import app.processform.ProcessFormCallback;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ProcessCallbackInvoker extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    /**
     * Declared as Function1 but always the ProcessFormCallback from the constructor, which create
     * casts back.
     */
    public final kotlin.jvm.functions.Function1 callback;

    public final STWProcess process;

    public ProcessCallbackInvoker(ProcessFormCallback callback, STWProcess process, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.process = process;
    }

    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new ProcessCallbackInvoker((ProcessFormCallback) this.callback, this.process, completion);
    }

    public final Object invoke(Object obj, Object continuation) {
        return ((ProcessCallbackInvoker) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        kotlin.Unit unitValue;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        kotlin.jvm.functions.Function1 callback = this.callback;
        // With no callback the process is not delivered, and the result is null rather than Unit.
        if (callback != null) {
            callback.invoke(this.process);
            unitValue = Unit.INSTANCE;
        } else {
            unitValue = null;
        }
        return unitValue;
    }
}
