/*
 * Packages an optional callback and a bitmap as a coroutine body that passes the bitmap to the
 * callback and completes with Unit, never suspending. Each invoke creates a new instance tied to
 * the supplied continuation and runs it immediately.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import android.graphics.Bitmap;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BitmapSuspendCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final Bitmap bitmap;

    public BitmapSuspendCallback(Function1 function1, Bitmap bitmap, Continuation continuation) {
        // The 2 is the lambda's arity: a scope and a continuation.
        super(2, continuation);
        this.callback = function1;
        this.bitmap = bitmap;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        Function1 function1 = this.callback;
        return new BitmapSuspendCallback(function1, this.bitmap, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((BitmapSuspendCallback) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed Result handed in is rethrown before any callback work.
        ResultKt.throwOnFailure(obj);
        Function1 function1 = callback;
        // With no callback set, nothing happens except returning Unit.
        if (function1 != null) {
            function1.invoke(this.bitmap);
        }
        return Unit.INSTANCE;
    }
}
