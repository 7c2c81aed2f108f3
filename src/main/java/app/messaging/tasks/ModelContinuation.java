package app.messaging.tasks;

import app.data.entity.MessageEntity;
import app.sip.receive.SipReceiveTask;

import bm.d_2;
import dm.c_2;

import com.dormeren.smartms.lib.core.exception.EmptyProtocolException;
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException;
import com.dormeren.smartms.lib.core.exception.MessageTooBigException;
import com.dormeren.smartms.lib.core.exception.UnexpectedMessageException;
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException;

import java.io.IOException;

/**
 * State frame for receive, keeping the message and task across suspension.
 */
public final class ModelContinuation extends c_2 {
    public SipReceiveTask savedTask;
    public MessageEntity message;
    public int label;
    public Object result;
    public final SipReceiveTask task;

    public ModelContinuation(SipReceiveTask sipReceiveTask,
                             d_2 continuation) {
        super(continuation);
        this.task = sipReceiveTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws EmptyProtocolException,
            EmptyReceiveException, MessageTooBigException, UnexpectedMessageException,
            ReceiveTaskException, IOException {
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        return this.task.receive(null, null, this);
    }
}
