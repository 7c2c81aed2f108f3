/*
 * Continuation for OutgoingCallHandler.createCallIntent: invokeSuspend saves the resumed value in
 * result, sets the top bit of label without touching its low bits, and re-enters createCallIntent
 * with this object, which also carries a handler, two Intents and a String.
 */
package app.call.outgoing;

import android.content.Intent;

import kotlin.coroutines.Continuation;

public final class StateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public OutgoingCallHandler L$0;
    public Intent L$1;
    public Intent L$2;
    public String L$3;
    public int label;
    public Object result;
    public final OutgoingCallHandler this$0;

    public StateContinuation(OutgoingCallHandler outgoingCallHandler, Continuation continuation) {
        super(continuation);
        this.this$0 = outgoingCallHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.createCallIntent(this);
    }
}
