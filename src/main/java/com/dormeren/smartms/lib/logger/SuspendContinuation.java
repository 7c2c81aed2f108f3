/*
 * Continuation state for RotatingFileLogger.snapshotLogs. It holds the resumed value, a file and a
 * logger step, and each resume reenters snapshotLogs with itself.
 */
package com.dormeren.smartms.lib.logger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;
import java.security.GeneralSecurityException;

public final class SuspendContinuation extends ContinuationImpl {
    
    public File file;
    public RotatingFileLogger step;
    public final RotatingFileLogger owner;

    public int labelFlags;
    public Object result;

    public SuspendContinuation(RotatingFileLogger rotatingFileLogger, Continuation continuation) {
        super(continuation);
        this.owner = rotatingFileLogger;
    }

    @Override
    public final Object invokeSuspend(Object value) throws GeneralSecurityException {
        this.result = value;
        // Sets the sign bit of labelFlags, which snapshotLogs receives together with the stored
        // result on each resume.
        this.labelFlags |= Integer.MIN_VALUE;
        return this.owner.snapshotLogs(this);
    }
}
