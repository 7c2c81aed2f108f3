/*
 * Resumption record for SipMessageDecryptTask.decryptMessageSynchronously: the resumed value goes
 * into result, and the public key field is open for that method to set and read.
 */
package app.messaging5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DecryptContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public int state;
    public final SipMessageDecryptTask owner;

    public DecryptContinuation(SipMessageDecryptTask sipMessageDecryptTask, Continuation continuation) {
        super(continuation);
        this.owner = sipMessageDecryptTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the continuation as resumed.
        this.state |= Integer.MIN_VALUE;
        // All five real arguments are null, so the re-entered call must rely on this object's
        // fields.
        return this.owner.decryptMessageSynchronously(null, null, null, null, null, this);
    }
}
