/*
 * Resumes a suspended doLogic call on DeliveryReportReceiveTask by calling it again with null for
 * both leading arguments and this object as the continuation.
 */
package app.messaging.tasks;

import app.data.entity.MessageEntity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Date;

public final class ModelDateContinuation extends ContinuationImpl {
    public String value;
    public MessageEntity message;
    public Object result;
    public int label;
    public Date date;
    public String key;
    public DeliveryReportReceiveTask savedTask;
    public Boolean flag;
    public final DeliveryReportReceiveTask task;

    public ModelDateContinuation(DeliveryReportReceiveTask deliveryReportReceiveTask,
                                 Continuation continuation) {
        super(continuation);
        this.task = deliveryReportReceiveTask;
    }

    /**
     * Stores the resume value without checking it. Returns whatever doLogic returns, including the
     * suspension marker, to the caller.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flags the call as a resume through this continuation
        this.label |= Integer.MIN_VALUE;
        return this.task.doLogic(null, null, this);
    }
}
