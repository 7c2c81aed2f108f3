/*
 * Saved state for SipRequestTask.execute. It keeps a map, a list, text, an index, a retry count
 * and task references across suspension. On resumption it records the value, sets the sign bit of
 * resultLabel and re-enters execute with two null arguments, so a JSONException thrown there
 * propagates out of invokeSuspend.
 */
package app.config.parse;

import app.task.base.BaseTask;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class ConfigParseContinuation extends ContinuationImpl {

    public int resultLabel;
    public Map values;
    public List items;

    public Object value;
    public String text;

    public SipRequestTask sipRequest;
    public int index;
    public BaseTask baseTask;
    /**
     * request is the fixed task re-entered on every resumption, and sipRequest is a separate
     * mutable slot.
     */
    public final SipRequestTask request;
    public int retries;

    public ConfigParseContinuation(SipRequestTask task, Continuation continuation) {
        super(continuation);
        this.request = task;
    }

    @Override
    public final Object invokeSuspend(Object result) throws JSONException {
        this.value = result;
        this.resultLabel |= Integer.MIN_VALUE;
        return request.execute(null, null, this);
    }
}
