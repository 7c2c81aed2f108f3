/*
 * Resumes BeaconDataSender.constructNewBatch after it suspends: invokeSuspend stores the result,
 * sets the top bit of resultFlags and calls constructNewBatch again with this continuation.
 */
package app.beacon;

import org.json.JSONException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BeaconResumeContinuation extends ContinuationImpl {
    public final BeaconDataSender stateMachine;
    public Object result;
    public int resultFlags;

    public BeaconResumeContinuation(BeaconDataSender dataSender, Continuation completion) {
        super(completion);
        this.stateMachine = dataSender;
    }

    @Override
    public final Object invokeSuspend(Object result) throws JSONException {
        this.result = result;
        // The top bit flags this object as a resumed call rather than a new one.
        this.resultFlags |= Integer.MIN_VALUE;
        return this.stateMachine.constructNewBatch(this);
    }
}
