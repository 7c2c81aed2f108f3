/*
 * Keeps the state of a suspended GeolocationDataSender.constructNewBatch call and calls that
 * method again on the same sender when the coroutine resumes.
 */
package geolocation2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONException;

public final class GeolocRequestContinuation extends ContinuationImpl {
    /**
     * The sender whose constructNewBatch is re-entered; it is fixed at construction.
     */
    public final GeolocationDataSender helper;
    public int state;

    public GeolocRequestContinuation(GeolocationDataSender helper, Continuation completion) {
        super(completion);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // flag the call as a resumption
        this.state |= Integer.MIN_VALUE;
        // A JSONException from constructNewBatch propagates to the caller of invokeSuspend.
        return this.helper.constructNewBatch(this);
    }

    public Object result;
}
