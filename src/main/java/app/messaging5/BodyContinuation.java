/*
 * Resumption record for SipMessageDecryptTask.receiveBody. The fields body, headers, parameters
 * and task are public so the task's code can set and read them between calls. invokeSuspend stores
 * the value it was resumed with in result, sets the sign bit of state and calls receiveBody again
 * with this object.
 */
package app.messaging5;

import com.dormeren.smartms.lib.core.exception.EmptyProtocolException;
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException;
import com.dormeren.smartms.lib.core.exception.MessageTooBigException;
import com.dormeren.smartms.lib.core.exception.UnexpectedMessageException;
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;
import java.util.Map;

public final class BodyContinuation extends ContinuationImpl {
    public String body;
    public Object result;
    public int state;
    public Map headers;
    public Map parameters;
    public SipMessageDecryptTask task;
    public final SipMessageDecryptTask owner;

    public BodyContinuation(SipMessageDecryptTask sipMessageDecryptTask, Continuation continuation) {
        super(continuation);
        this.owner = sipMessageDecryptTask;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Flag the continuation as resumed.
        this.state |= Integer.MIN_VALUE;
        // receiveBody gets null for both real arguments, so on this path its input must come from
        // the saved fields.
        return this.owner.receiveBody(null, null, this);
    }
}
