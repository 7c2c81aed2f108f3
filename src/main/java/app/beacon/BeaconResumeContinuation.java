package app.beacon;

import org.json.JSONException;

import bm.d_2;
import dm.c_2;

public final class BeaconResumeContinuation extends c_2 {
    public final BeaconDataSender stateMachine;
    public Object result;
    public int resultFlags;

    public BeaconResumeContinuation(BeaconDataSender dataSender, d_2 completion) {
        super(completion);
        this.stateMachine = dataSender;
    }

    @Override
    public final Object invokeSuspend(Object result) throws JSONException {
        this.result = result;
        // Setting the sign bit marks this continuation as resumed, so constructNewBatch can tell a
        // resumption from a first call made with this object.
        this.resultFlags |= Integer.MIN_VALUE;
        return this.stateMachine.constructNewBatch(this);
    }
}
