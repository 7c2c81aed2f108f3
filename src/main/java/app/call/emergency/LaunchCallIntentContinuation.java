/*
 * Saved state for OutgoingCallStarter.createStartIntent. It keeps a starter reference, a text
 * string and two Intent slots across suspension. On resumption it records the value, sets the sign
 * bit of resultLabel and calls createStartIntent again with the fixed starter and itself.
 */
package app.call.emergency;

import android.content.Intent;

import app.call.outgoing.OutgoingCallStarter;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchCallIntentContinuation extends ContinuationImpl {
    public int resultLabel;
    public final OutgoingCallStarter starter;
    public OutgoingCallStarter outgoingCallStarter;
    public Object result;
    public String text;
    public Intent launchIntent;
    public Intent intent;
    public LaunchCallIntentContinuation(OutgoingCallStarter starter, Continuation continuation) {
        super(continuation);
        this.starter = starter;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultLabel |= Integer.MIN_VALUE;
        return OutgoingCallStarter.createStartIntent(this.starter, this);
    }
}
