/*
 * Holds an optional callback and, when run as a coroutine body, calls it with a null argument and
 * returns Unit without suspending. Each invoke rebuilds the instance around the supplied
 * continuation and runs it straight away.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NullSuspendCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;

    public NullSuspendCallback(Function1 function1, Continuation continuation) {
        // The 2 is the arity for the scope and continuation pair.
        super(2, continuation);
        this.callback = function1;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new NullSuspendCallback(callback, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((NullSuspendCallback) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed Result, so the callback is not reached then.
        ResultKt.throwOnFailure(obj);
        Function1 function1 = callback;
        if (function1 != null) {
            function1.invoke(null);
        }
        return Unit.INSTANCE;
    }
}
