/*
 * Continuation for OutgoingCallHandler.startCall: on resumption, invokeSuspend stores the value in
 * result, sets the top bit of label and calls startCall again with this object, which also carries
 * a Context, an STWCallApi, two untyped slots, a flag and an int.
 */
package app.call.outgoing;

import android.content.Context;

import kotlin.coroutines.Continuation;

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;

public final class CallApiContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context L$0;
    public STWCallApi L$1;
    public Object L$2;
    public Object L$3;
    public boolean Z$0;
    public int I$0;
    public int label;
    public Object result;
    public final OutgoingCallHandler this$0;

    public CallApiContinuation(OutgoingCallHandler outgoingCallHandler, Continuation continuation) {
        super(continuation);
        this.this$0 = outgoingCallHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.startCall(this);
    }
}
