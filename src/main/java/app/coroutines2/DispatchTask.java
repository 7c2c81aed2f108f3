/*
 * Runs one of two suspending jobs on the IO dispatcher, chosen by the mode given at construction.
 */
package app.coroutines2;

import app.async.tasks.ContinuationWorker;
import app.collect.EmergencyAmbientSyncContinuation;

import coroutinecore.BuildersKt;
import coroutinecore.Dispatchers;

import coroutines.Continuation;

public final class DispatchTask extends NotificationHelper {
    public final int mode;

    public DispatchTask(int i) {
        this.mode = i;
    }

    public Object execute(Continuation continuation, Object obj) {
        // Mode 1 expects a Number and passes its int value; any other mode expects a String, so an
        // argument of the wrong type fails at the cast.
        switch (this.mode) {
            case 1:
                return BuildersKt.withContext(Dispatchers.IO, new EmergencyAmbientSyncContinuation(this, ((Number) obj).intValue(), null, 2), continuation);
            default:
                return BuildersKt.withContext(Dispatchers.IO, new ContinuationWorker(this, (String) obj, null, 13), continuation);
        }
    }
}
