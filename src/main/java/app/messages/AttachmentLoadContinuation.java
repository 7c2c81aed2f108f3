/*
 * Holds the saved context and input of a suspended MainNavigationResolver.loadTabItem call, with
 * no owner because that method is static.
 */
package app.messages;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state for {@link MainNavigationResolver#loadTabItem}.
 */
public final class AttachmentLoadContinuation extends ContinuationImpl {

    public Context context;
    public Object input;
    public Object value;
    public int state;

    public AttachmentLoadContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets the sign bit of state, then re-enters loadTabItem with null for every argument
        // except this object.
        this.state |= Integer.MIN_VALUE;
        return MainNavigationResolver.loadTabItem(null, null, null, this);
    }
}
