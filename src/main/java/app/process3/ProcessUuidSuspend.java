/*
 * Hands a process's UUID to a callback, as a coroutine body that never suspends. invoke copies the
 * lambda through create, runs invokeSuspend on the copy and returns Unit.INSTANCE regardless of
 * its result. invokeSuspend reads getProcessUUID from the captured STWProcess and passes the
 * string to callback, null included if that is what it returns.
 */
package app.process3;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess;

import app.processform.ProcessFormCallback;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ProcessUuidSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final STWProcess process;

    /**
     * The callback must be a ProcessFormCallback, since create casts the Function1 field back to
     * that type.
     */
    public ProcessUuidSuspend(ProcessFormCallback callback, STWProcess process, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.process = process;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        STWProcess process = this.process;
        return new ProcessUuidSuspend((ProcessFormCallback) callback, process, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ProcessUuidSuspend processSuspend = (ProcessUuidSuspend) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unitValue = Unit.INSTANCE;
        processSuspend.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String processUUID = process.getProcessUUID();
        callback.invoke(processUUID);
        return Unit.INSTANCE;
    }
}
