/*
 * Suspend lambda that turns its captured input into an application/x-www-form-urlencoded string
 * using UTF-8 and returns it. invoke makes a fresh copy through create with the supplied
 * completion and runs it straight away with Unit, so each call starts from a new instance.
 */
package com.dormeren.smartms.schedulingcore.data.remote;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import java.net.URLEncoder;

public final class StringEncodeCoroutineAlt extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String input;

    public StringEncodeCoroutineAlt(String input, Continuation completion) {
        super(2, completion);
        this.input = input;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StringEncodeCoroutineAlt(input, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((StringEncodeCoroutineAlt) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // Non-ASCII characters become percent-escaped UTF-8 bytes, so "é" encodes to "%C3%A9"
            // and a space to "+".
            return URLEncoder.encode(input, "utf-8");
        } catch (Throwable thrown) {
            // Any exception, including the checked UnsupportedEncodingException, leaves this
            // method unwrapped instead of being wrapped in a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
