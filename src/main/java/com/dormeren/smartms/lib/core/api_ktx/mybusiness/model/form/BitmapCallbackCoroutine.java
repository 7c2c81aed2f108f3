/*
 * Wraps a one-argument callback and a bitmap as a coroutine body that hands the bitmap to the
 * callback and finishes with Unit without ever suspending. invoke builds a fresh copy bound to the
 * given continuation and runs it at once.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import android.graphics.Bitmap;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BitmapCallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final Bitmap bitmap;

    public BitmapCallbackCoroutine(Function1 function1, Bitmap bitmap, Continuation continuation) {
        // Arity 2 matches the scope and continuation pair that invoke receives.
        super(2, continuation);
        this.callback = function1;
        this.bitmap = bitmap;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        Function1 function1 = this.callback;
        return new BitmapCallbackCoroutine(function1, this.bitmap, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((BitmapCallbackCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value is a failed Result, so the callback is skipped in that
        // case.
        ResultKt.throwOnFailure(obj);
        Function1 function1 = callback;
        // A null callback turns the coroutine into a no-op that still returns Unit.
        if (function1 != null) {
            function1.invoke(this.bitmap);
        }
        return Unit.INSTANCE;
    }
}
