/*
 * Loads a Bitmap from a Uri and hands it to a callback, as a coroutine body that never suspends.
 * invoke copies the lambda through create and runs invokeSuspend on the copy. invokeSuspend passes
 * whatever BitmapUtil.loadBitmapFromUri returns straight to onLoaded, including null if that is
 * what it returns.
 */
package app.process3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import kotlin.ResultKt;

import app.util.BitmapUtil;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class BitmapLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final Uri uri;
    public final Function1 onLoaded;

    public BitmapLoader(Context context, Uri uri, Function1 onLoaded, Continuation completion) {
        super(2, completion);
        this.context = context;
        this.uri = uri;
        this.onLoaded = onLoaded;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Uri uri = this.uri;
        Function1 onLoaded = this.onLoaded;
        return new BitmapLoader(context, uri, onLoaded, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The load and the onLoaded call run synchronously inside this call. invokeSuspend's
        // return value is dropped and Unit.INSTANCE is returned, so callers learn nothing from the
        // result.
        BitmapLoader loader = (BitmapLoader) create((CoroutineScope) scope, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        loader.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Bitmap bitmap = BitmapUtil.loadBitmapFromUri(context, uri);
        onLoaded.invoke(bitmap);
        return Unit.INSTANCE;
    }
}
