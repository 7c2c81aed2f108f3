package geolocation2;

import resume.ResumeHandle;

import coroutine.ContinuationBase;

import org.json.JSONException;

/**
 * Resumption frame for GeolocationDataSender.constructNewBatch; it keeps the sender and the state
 * counter.
 */
public final class GeolocRequestContinuation extends ContinuationBase {
    public final GeolocationDataSender helper;
    public int state;

    public GeolocRequestContinuation(GeolocationDataSender helper, ResumeHandle completion) {
        super(completion);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws JSONException {
        this.result = obj;
        // flag the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.helper.constructNewBatch(this);
    }

    public Object result;
}
