/*
 * Shows a short toast in the upload widget's context. The text comes from a fixed string resource
 * id. invoke builds a fresh copy through create, which discards the scope argument, and then runs
 * invokeSuspend at once. The body never suspends and always returns Unit after the toast is shown.
 */
package form.widget;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.widget.Toast;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ShowToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final UploadFileWidget widget;

    public ShowToastCoroutine(UploadFileWidget widget, Continuation completion) {
        super(2, completion);
        this.widget = widget;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ShowToastCoroutine(widget,completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope is cast only to satisfy the signature; a non-null argument of another type
        // throws ClassCastException.
        return ((ShowToastCoroutine) create((CoroutineScope)obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Context context;
        ResultKt.throwOnFailure(obj);
        context = widget.context;
        // The resource id is a fixed integer, so it must match a string resource in the app's
        // resources.
        Toast.makeText(context, 2132017257, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
