/*
 * Keeps the suspended state of RecipientLoader.load, including the context and key fields, so that
 * load can continue after it suspends.
 */
package app.loader;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Coroutine continuation for RecipientLoader.load. */
public final class SuspendLoader extends ContinuationImpl {

    public Object result;
    public int label;
    public final RecipientLoader loader;
    public Context context;
    public String key;

    public SuspendLoader(RecipientLoader loader, Continuation completion) {
        super(completion);
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label = label | Integer.MIN_VALUE;
        // On resume, load receives nulls and false for its arguments plus this continuation; the
        // saved fields carry its real state.
        return loader.load(null, null, null, null, false, this);
    }
}
