/*
 * Holds the suspended state of ButtonCallback.handleMessage: the message, the step label and the
 * resume value between suspensions. Resuming stores the value, flags the label and calls
 * handleMessage again with a null argument and this continuation.
 */
package emergency2;

import kotlin.coroutines.Continuation;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmergencyMessageContinuation extends ContinuationImpl {
    public STWBaseMessage message;
    
    public int label;

    public Object result;
    
    public final ButtonCallback owner;

    public EmergencyMessageContinuation(ButtonCallback owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.handleMessage(null, this);
    }
}
