/*
 * Runs a deferred capture task chosen by kind: 0 updates a Screen's capture resolution, and any
 * other kind resets a Feed's image reader.
 */
package com.dormeren.smartms.voip.video.capture;

public final class CaptureTaskRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public CaptureTaskRunnable( Object target, int kind )
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                ScreenOrientationCallback.runUpdateCaptureResolution( (ScreenOrientationCallback)this.target );
                return;

            // Every kind except 0 ends up here, so the target must be a Feed or the cast throws.
            default:
                Feed.runResetImageReader( (Feed)this.target );
                return;
        }
    }
}
