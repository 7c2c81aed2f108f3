/*
 * Saved state for OutgoingCallStarter.startPttCall. It keeps two flags, a state int, an
 * STWCallApi, a Context and temporaries across suspension. Unlike the sibling continuations,
 * invokeSuspend writes the resumed value into value, not result, before it sets resultLabel's sign
 * bit and re-enters startPttCall.
 */
package app.call.emergency;

import android.content.Context;

import app.call.outgoing.OutgoingCallStarter;

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LaunchCallApiContinuation extends ContinuationImpl {
    public int resultLabel;
    public final OutgoingCallStarter starter;
    public boolean flagOne;
    public boolean flagTwo;
    public int state;
    public Object result;
    public Object temp;
    public STWCallApi callApi;
    public Context context;
    public Object value;

    public LaunchCallApiContinuation(OutgoingCallStarter starter, Continuation continuation) {
        super(continuation);
        this.starter = starter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.resultLabel |= Integer.MIN_VALUE;
        return OutgoingCallStarter.startPttCall(this.starter, this);
    }
}
