/*
 * Failure handler that ignores the Throwable it receives, calls CallManager.activateDirectMode
 * with the stored isIncoming, true and null, and returns Unit.
 */
package app.voip2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FailureCallback implements Function1 {
    public final boolean isIncoming;

    public FailureCallback(boolean isIncoming) {
        this.isIncoming = isIncoming;
    }

    @Override
    public Object invoke(Object p1) {
        Throwable it = (Throwable) p1;
        CallManager.activateDirectMode(isIncoming, true, null);
        return Unit.INSTANCE;
    }
}
