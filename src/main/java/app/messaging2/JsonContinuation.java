/*
 * Keeps the state of MessageSipRequestBuilder.buildBodyParams across suspensions. It holds the id,
 * JSON object, name, thread, title, flags and body while the method waits. invokeSuspend stores
 * the resumed value and calls buildBodyParams again with this object.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.data.entity.ThreadEntity;
import org.json.JSONObject;

public final class JsonContinuation extends ContinuationImpl {

    public Object result;
    public int resumeLabel;

    public String id;
    public JSONObject json;
    public String name;
    public MessageSipRequestBuilder store;
    public ThreadEntity participants;
    public String title;
    public int flags;
    public String body;
    public final MessageSipRequestBuilder owner;
    public JsonContinuation(final MessageSipRequestBuilder owner, final Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object value) {
        result = value;
        // the sign bit marks a resumed call
        resumeLabel |= Integer.MIN_VALUE;
        // buildBodyParams takes only the continuation, so all of its working values live in these
        // fields.
        return owner.buildBodyParams(this);
    }
}
