/*
 * A coroutine body that asks MyBusinessManager to cancel a process and hands the reply to a
 * CancelProcessCallback built from the captured data source, process entity, context and result
 * function. create copies all six captured values into a new instance bound to the given
 * continuation. invoke creates that copy and runs its body at once, returning Unit. The body never
 * suspends.
 */
package app.mybusiness.process;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import app.data.entity.ProcessEntity;
import kotlin.Unit;
import app.mybusiness.MyBusinessManager;


import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;


import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ProcessCancelScheduleCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String processId;
    public final String serviceName;
    public final Function1 callback;
    public final Function0 dataSource;
    public final ProcessEntity onResult;

    /**
     * The parameter order differs from the field order: str becomes serviceName and str2 becomes
     * processId, so swapping them at a call site sends the wrong identifiers.
     */
    public ProcessCancelScheduleCoroutine(Context context, String str, String str2, Function0 function0, ProcessEntity processEntity, Function1 function1, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.serviceName = str;
        this.processId = str2;
        this.dataSource = function0;
        this.onResult = processEntity;
        this.callback = function1;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Arguments follow the constructor order, so serviceName goes in the str slot and
        // processId in the str2 slot.
        return new ProcessCancelScheduleCoroutine(this.context, this.serviceName, this.processId, this.dataSource, this.onResult, this.callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ProcessCancelScheduleCoroutine processCancelScheduleCoroutine = (ProcessCancelScheduleCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        processCancelScheduleCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, before any cancel request is made.
        ResultKt.throwOnFailure(obj);
        MyBusinessManager myBusinessManager = MyBusinessManager.getInstance();
        Context context2 = this.context;
        // The field named onResult holds the ProcessEntity, while callback holds the Function1;
        // both are passed on to CancelProcessCallback together with the data source and context.
        CancelProcessCallback cancelProcessCallback = new CancelProcessCallback(this.dataSource, this.onResult, context2, this.callback);
        // The request is sent and the coroutine returns at once, without waiting for a reply.
        myBusinessManager.cancelProcess(context2, this.serviceName, this.processId, cancelProcessCallback);
        return Unit.INSTANCE;
    }
}
