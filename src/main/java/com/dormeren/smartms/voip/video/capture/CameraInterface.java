/*
 * Base for camera back ends that capture frames and pass them upward. Subclasses implement start,
 * stop, zoom and resolution queries, and push each captured I420 Image and any failure through
 * onI420FrameAvailable and onError. Those two methods forward to whichever listeners were
 * registered. Either listener may be null or replaced at any time, and with none set, frames and
 * errors are dropped.
 */
package com.dormeren.smartms.voip.video.capture;

import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class CameraInterface {

    public static final int RES_WIDTH = 0;
    public static final int RES_HEIGHT = 1;

    public interface ErrorCallback {
        void onError();
    }

    public interface ImageListener {
        void onI420FrameAvailable(@NonNull Image image);
    }

    //region Public methods

    @Nullable
    public abstract Size getCurrentResolution();

    /**
     * Does nothing here, so a subclass with nothing to free need not override it.
     */
    public void release() {

    }

    public abstract boolean startRecording(int id, Size size, int frameRate);

    public abstract void stopRecording();

    public void onError() {
        if (mErrorCallback != null) {
            mErrorCallback.onError();
        }
    }

    public void onI420FrameAvailable(Image image) {
        if (mPutImageListener != null) {
            mPutImageListener.onI420FrameAvailable(image);
        }
    }

    public abstract boolean zoom(int zoomLevel);

    //endregion

    public void setErrorCallback(@Nullable ErrorCallback errorCallback) {
        mErrorCallback = errorCallback;
    }

    public void setImageHandler(@Nullable ImageListener imageHandler) {
        mPutImageListener = imageHandler;
    }

    private ErrorCallback mErrorCallback = null;
    private ImageListener mPutImageListener;
}
