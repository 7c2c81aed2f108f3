/*
 * Packages one callback call as a Runnable for two different callers: a stream callback and a
 * camera capture callback holder. Each constructor fixes kind and fills the shared fields with its
 * own meaning, and run() unpacks them into the matching call. The value fields must therefore be
 * read according to kind.
 */
package com.dormeren.smartms.mbms;

import android.hardware.camera2.CameraCaptureSession;
import camera.CaptureCallbackHolder;

public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final long payload;
    public final int number;
    public final Object argument;
    // 0: stream callback, 1: capture sequence completion
    public final int kind;

    /**
     * For kind 0, payload carries the stream id, number the handle and argument the name.
     */
    public CallbackRunnable(final MbmsGroupCallInternalCallback callback, final long streamId, final int handle, final String name) {
        this.kind = 0;
        this.target = callback;
        this.payload = streamId;
        this.number = handle;
        this.argument = name;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final MbmsGroupCallInternalCallback callback = (MbmsGroupCallInternalCallback)this.target;
                final int number = this.number;
                final String name = (String)this.argument;
                MbmsGroupCallInternalCallback.dispatchStreamMessage(callback, this.payload, number, name);
                break;
            }
            case 1: {
                ((CameraCaptureSession.CaptureCallback)((CaptureCallbackHolder)this.target).callback).onCaptureSequenceCompleted((CameraCaptureSession)this.argument, this.number, this.payload);
                break;
            }
        }
    }

    public CallbackRunnable(final CaptureCallbackHolder captureCallbackHolder, final CameraCaptureSession cameraCaptureSession, final int sequenceId, final long sequenceLastFrameNumber) {
        this.kind = 1;
        this.target = captureCallbackHolder;
        this.argument = cameraCaptureSession;
        this.number = sequenceId;
        this.payload = sequenceLastFrameNumber;
    }
}
