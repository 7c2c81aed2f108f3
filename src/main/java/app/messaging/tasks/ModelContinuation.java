/*
 * Resumes a suspended receive call on SipReceiveTask. When resumed, it stores the resume value,
 * marks the label and calls receive again with this object as the continuation.
 */
package app.messaging.tasks;

import app.data.entity.MessageEntity;
import app.sip.receive.SipReceiveTask;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.dormeren.smartms.lib.core.exception.EmptyProtocolException;
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException;
import com.dormeren.smartms.lib.core.exception.MessageTooBigException;
import com.dormeren.smartms.lib.core.exception.UnexpectedMessageException;
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException;

import java.io.IOException;

public final class ModelContinuation extends ContinuationImpl {
    public SipReceiveTask savedTask;
    public MessageEntity message;
    public int label;
    public Object result;
    public final SipReceiveTask task;

    public ModelContinuation(SipReceiveTask sipReceiveTask,
                             Continuation continuation) {
        super(continuation);
        this.task = sipReceiveTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resume value as is, even a failed result; it is not checked here.
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        // Passes both leading arguments as null. receive's return value, whether a result or the
        // suspension marker, is passed back unchanged.
        return this.task.receive(null, null, this);
    }
}
