/*
 * Resumption state for the device handler's suspending channel-list initialization. It keeps the
 * state label, a saved handler and the latest result, and on resume calls back into
 * initializeChannelList with itself.
 */
package app.hardware;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HardwareActivationContinuation extends ContinuationImpl {
    public int label;
    public SiyataDeviceHandler L$0;
    public Object result;
    public final SiyataDeviceHandler this$0;

    public HardwareActivationContinuation(SiyataDeviceHandler siyataDeviceHandler, Continuation<? super HardwareActivationContinuation> continuation) {
        super((Continuation<Object>) (Continuation<?>) continuation);
        this.this$0 = siyataDeviceHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // This follows Kotlin's suspend-function convention, where a set top bit in label marks a
        // resume through this continuation rather than a fresh call.
        this.label |= Integer.MIN_VALUE;
        return SiyataDeviceHandler.access$initializeChannelList(this.this$0, null, this);
    }
}
