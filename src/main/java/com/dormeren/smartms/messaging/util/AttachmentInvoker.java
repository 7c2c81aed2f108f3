/*
 * Deferred call, as a Kotlin Function0, into one of two AttachmentUtilKt camera functions. The
 * constructor used sets mode, and invoke returns whatever that function returns.
 */
package com.dormeren.smartms.messaging.util;

import android.app.Activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AttachmentInvoker implements Function0 {

    public final Activity activity;
    public final Function1 first;
    public final Function1 second;
    // Selects which AttachmentUtilKt function is invoked
    public final int mode;

    /**
     * Overloads are told apart by parameter order: Activity first gives mode 1, the video-camera
     * path.
     */
    public AttachmentInvoker(Activity activity, Function1 first, Function1 second) {
        this.mode = 1;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    /**
     * Function1 first gives mode 0, the camera and microphone permission path.
     */
    public AttachmentInvoker(Function1 first, Activity activity, Function1 second) {
        this.mode = 0;
        this.first = first;
        this.activity = activity;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        Activity activity;
        Function1 first;
        Function1 second;
        switch (mode) {
            case 0:
                activity = this.activity;
                first = this.first;
                second = this.second;
                return AttachmentUtilKt.handleCameraMicroPermissionGranted(activity, first, second);
            default:
                // The locals swap first and second and the call swaps them back, so
                // openVideoCameraAfterPermission receives this.first and then this.second, the
                // same order as mode 0.
                activity = this.activity;
                first = this.second;
                second = this.first;
                return AttachmentUtilKt.openVideoCameraAfterPermission(activity, second, first);
        }
    }
}
