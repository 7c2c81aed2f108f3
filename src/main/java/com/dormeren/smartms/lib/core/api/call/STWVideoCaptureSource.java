/*
 * Lint-checked codes for the source of captured video, valued 1 to 6.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({STWVideoCaptureSource.CAMERA, STWVideoCaptureSource.CAMERA_EXTERNAL, STWVideoCaptureSource.SCREEN_SHARING, STWVideoCaptureSource.CANVAS, STWVideoCaptureSource.FILE, STWVideoCaptureSource.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface STWVideoCaptureSource {
    int CAMERA = 1;
    int CAMERA_EXTERNAL = 2;
    int SCREEN_SHARING = 3;
    int CANVAS = 4;
    int FILE = 5;
    // UNKNOWN is 6 rather than 0 or -1, so a zero int is not a valid capture source.
    int UNKNOWN = 6;
}
