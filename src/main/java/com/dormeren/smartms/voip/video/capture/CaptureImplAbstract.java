/*
 * Base class for capture sources. It keeps the requested size and fps, an ImageReader and a
 * HandlerThread whose Handler delivers the reader's image callbacks. Subclasses supply flash, zoom
 * and resolution, and call startRecording(name, size, format) to bring up the thread and then the
 * reader. stopRecording closes the reader, and stopBackgroundThread quits and joins the thread.
 * The encoded-frame and YUV callbacks are only stored here, for subclasses to call.
 */
package com.dormeren.smartms.voip.video.capture;

import android.content.Context;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;

import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.video.Codec;

import java.nio.ByteBuffer;

public abstract class CaptureImplAbstract {

    public interface EncodedCallback {
        void onFrame(Codec codec, ByteBuffer buffer, int len);
    }

    public interface YUV420Callback {
        void onYUV420Image(boolean empty, ByteBuffer bytes, int framerate, int h, int w, long pts);

        void onAndroid420Image(ByteBuffer y, int sizeY, ByteBuffer u, ByteBuffer v, int sizeUV, int pixelStrideUV, int h, int w, long pts);
    }

    public interface ErrorCallback {
        void onError();
    }

    /**
     * Registered on every ImageReader this class creates, and run on mBackgroundHandler.
     */
    protected ImageReader.OnImageAvailableListener mOnImageAvailableListener;
    protected ErrorCallback mErrorCallback;
    protected Size mRequestedSize = null;
    protected int mRequestedFps = 0;
    protected ImageReader mImageReader = null;
    protected HandlerThread mBackgroundThread = null;
    /**
     * Created together with mBackgroundThread and cleared together with it.
     */
    protected Handler mBackgroundHandler = null;
    protected EncodedCallback mEncodedCallback = null;
    protected YUV420Callback mYuv420Callback = null;
    protected Context mContext;

    public CaptureImplAbstract(Context context, ImageReader.OnImageAvailableListener onImageAvailableListener, ErrorCallback errorCallback) {
        mContext = context;
        mOnImageAvailableListener = onImageAvailableListener;
        mErrorCallback = errorCallback;
    }

    public abstract boolean flash(int mode);

    public abstract Size getCurrentResolution();

    public abstract boolean zoom(int value);

    public static Size computeSize(Size srcResolution, Size dstBorders) {
        // Keeps the source's pixel area while taking the aspect ratio of dstBorders, then rounds
        // each edge up to an even value. For example, 1280x720 into 1080x1920 gives area 921600
        // and edge 1280, so width 720 and height 1280, which become 722x1282.
        double srcSize = srcResolution.getHeight() * srcResolution.getWidth();
        double dstSize = (srcSize * dstBorders.getHeight()) / dstBorders.getWidth();
        double edge = Math.sqrt(dstSize);

        int width = even((int) (srcSize / edge));
        int height = even((int) edge);

        return new Size(width, height);
    }

    private static int even(int val) {
        // For non-negative val this returns the smallest even number strictly greater than val, so
        // 720 gives 722 and 721 gives 722.
        return 2 * (val / 2 + 1);
    }

    public void onError() {
        if (mErrorCallback != null) {
            mErrorCallback.onError();
        }
    }

    public void onImageReaderUnsupportedOperationException() {
        // Does nothing by default; subclasses may override it.
    }

    /**
     * Only stops the background thread; the reader is closed by stopRecording.
     */
    public void release() {
        stopBackgroundThread();
    }

    public void setEncodedCallback(EncodedCallback encodedCallback) {
        mEncodedCallback = encodedCallback;
    }

    public void setYuv420Callback(YUV420Callback yuv420Callback) {
        mYuv420Callback = yuv420Callback;
    }

    public void startBackgroundThread(String name) {
        // Does nothing while a thread exists, so the name only takes effect on the first start.
        if (mBackgroundThread == null) {
            int priority = Process.THREAD_PRIORITY_DEFAULT;
            // THREAD_PRIORITY_VIDEO is used from API 28 on, and the default priority below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                priority = Process.THREAD_PRIORITY_VIDEO;
            }

            mBackgroundThread = new HandlerThread(name, priority);
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

            final String threadData = mBackgroundThread.getName() + " / " + mBackgroundThread.getThreadId() + " / " + mBackgroundThread.getId();
            Log.dbg("Thread started: " + threadData);
        }
    }

    /**
     * Records only the size and fps and always returns true. Subclasses call it before opening
     * their source.
     */
    public boolean startRecording(int cameraIndex, Size requestedSize, int requestedFps) {
        mRequestedSize = requestedSize;
        mRequestedFps = requestedFps;

        // cameraIndex is not used here; subclasses handle it
        return true;
    }

    public void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            final String threadData = mBackgroundThread.getName() + " / " + mBackgroundThread.getThreadId() + " / " + mBackgroundThread.getId();
            Log.dbg("Thread stopping: " + threadData);
            // quitSafely ends the looper once already-due messages are handled, and join waits for
            // the thread, so no reader callback runs after this method returns.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
            } catch (final InterruptedException exception) {
                Log.err("Failed to stop background thread: " + exception.getMessage());
                // The interrupt flag is restored, and the fields are still cleared below.
                Thread.currentThread().interrupt();
            }

            Log.dbg("Thread stopped: " + threadData);

            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    public void stopRecording() {
        if (mImageReader != null) {
            Log.dbg("Closing image reader");
            mImageReader.close();
        }

        // Reset even when already null, so the next startRecording builds a fresh reader.
        mImageReader = null;
    }

    public boolean startRecording(String name, Size requestedSize, int format) {
        // The thread starts first because the reader's listener is registered on
        // mBackgroundHandler.
        startBackgroundThread(name);

        if (mImageReader == null) {
            Log.dbg("Creating image reader for " + requestedSize.getWidth() + "x" + requestedSize.getHeight() + " format: " + String.format("0x%x", format));

            // Up to three images can be held at once before the reader stalls.
            mImageReader = ImageReader.newInstance(requestedSize.getWidth(), requestedSize.getHeight(), format, 3);

            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
        }

        return true;
    }
}
