/*
 * Connects a native video pipeline, identified by a JNI pointer, to Android frame sources.
 * startRecording picks the source implementation (screen capture, a registered feed, or a camera),
 * gives it an ImageReader listener and callbacks, and starts it. Each frame then flows from the
 * source through the listener or callbacks into a static push method and on to a native sink.
 * Errors from the source set a flag that isError reads and clears. The static probe enumerates
 * cameras through CameraManager and registers each usable one with native code.
 */
package com.dormeren.smartms.voip.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.Video;
import com.dormeren.smartms.voip.video.capture.Camera;
import com.dormeren.smartms.voip.video.capture.CaptureImplAbstract;
import com.dormeren.smartms.voip.video.capture.Feed;
import com.dormeren.smartms.voip.video.capture.FeedManager;
import com.dormeren.smartms.voip.video.capture.Screen;

import java.nio.ByteBuffer;

class Capture {
    /**
     * Native handle passed to every push and probe call; the image listener drops frames while it
     * is 0.
     */
    private long mJniPtr;
    /**
     * Set from the source's error callback and cleared on each isError read.
     */
    private boolean mError = false;
    /**
     * Current source, or null before startRecording and after stopRecording; flash, zoom and
     * release do nothing while it is null.
     */
    private CaptureImplAbstract mCapture = null;

    public Capture(long jniPtr) {
        mJniPtr = jniPtr;
    }

    public void flash(int mode) {
        if (mCapture == null) {
            return;
        }

        mCapture.flash(mode);
    }

    public Size getCurrentResolution() {
        return mCapture.getCurrentResolution();
    }

    /**
     * Reads and clears the flag: one error is reported to exactly one caller, and a second call
     * returns false unless onError ran again.
     */
    public boolean isError() {
        final boolean error = mError;
        mError = false;

        return error;
    }

    public void onError() {
        mError = true;
    }

    /**
     * Releases the source but leaves mCapture set, unlike stopRecording, which also clears it.
     */
    public void release() {
        if (mCapture == null) {
            return;
        }

        mCapture.release();
    }

    /**
     * Screen and feed sources always replace the current source. A camera source is created only
     * if the current source is not a camera, so an active screen or feed is replaced while an
     * active camera is reused.
     */
    public boolean startRecording(int camera_id, Size size, final int rotation) {
        // Without an application context no source can be built, so the call fails before touching
        // the current source.
        final Context context = Configuration.getApplicationContext();
        if (context == null) {
            return false;
        }

        // Routes errors from whichever source is created into this object's mError flag.
        CaptureImplAbstract.ErrorCallback errorCallback = new CaptureImplAbstract.ErrorCallback() {
            @Override
            public void onError() {
                Capture.this.onError();
            }
        };

        if (camera_id == Video.CAMERA_ID_SCREEN) {
            stopRecording();
            mCapture = new Screen(context, mOnImageAvailableListener, errorCallback);
        }
        else if (camera_id == Video.CAMERA_ID_FEED) {
            stopRecording();
            // The feed to use is named by an internal id supplied by native code; a null id or an
            // id unknown to FeedManager fails the start, leaving no active source because
            // stopRecording already ran.
            String internalId = getInternalId(mJniPtr);

            if (internalId == null) {
                Log.dbg("Could not start feed without internal id");
                return false;
            }

            Feed feed = FeedManager.getInstance().getFeed(internalId);
            if (feed == null) {
                Log.wng("Could not find video feed with id: "+ internalId);
                return false;
            }

            // Feeds may deliver frames three ways: through the ImageReader listener, as encoded
            // buffers, or as YUV 4:2:0 buffers, so all three paths are wired to the native pushes.
            feed.init(context, mOnImageAvailableListener, errorCallback);
            feed.setEncodedCallback(mEncodedCallback);
            feed.setYuv420Callback(mYuv420Callback);

            mCapture = feed;
        }
        else if (!(mCapture instanceof Camera)){
            stopRecording();
            mCapture = new Camera(context, mOnImageAvailableListener, errorCallback);
        }

        // When a camera is already active and another camera id is requested, this restarts the
        // same Camera object with the new id, size and rotation.
        return mCapture.startRecording(camera_id, size, rotation);
    }

    /**
     * Pulls the newest image from the reader and pushes it to native code as YUV 4:2:0 or RGBA,
     * depending on its format.
     */
    ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (mJniPtr == 0) {
                Log.dbg("Could not push image, empty JNI ptr");
                return;
            }

            Image image = null;
            try {
                // acquireLatestImage skips any older queued images and returns null when none is
                // ready, so a slow consumer drops frames instead of falling behind.
                image = imageReader.acquireLatestImage();
            } catch (UnsupportedOperationException e) {
                Log.ifo("Failed to acquire latest image: " + e.getMessage());
                // Lets the current source react when the reader does not support acquiring images
                // this way; other failures are only logged.
                mCapture.onImageReaderUnsupportedOperationException();

            } catch (Exception e) {
                Log.err("Failed to acquire latest image: " + e.getMessage());
            }

            if (image == null) {
                return;
            }

            try {
                if (image.getFormat() == ImageFormat.YUV_420_888) {
                    Image.Plane [] planes = image.getPlanes();

                    // Plane 0 is Y, planes 1 and 2 are U and V; YUV_420_888 guarantees U and V
                    // share the same row and pixel stride, so plane 1's strides are passed for
                    // both.
                    pushAndroid420Frame (mJniPtr, planes[0].getBuffer(), planes[0].getRowStride(),
                                         planes[1].getBuffer(),
                                         planes[2].getBuffer(), planes[1].getRowStride(), planes[1].getPixelStride(), image.getWidth(),
                                         image.getHeight(),  image.getTimestamp());
                } else if (image.getFormat() == PixelFormat.RGBA_8888) {
                    Image.Plane [] planes = image.getPlanes();

                    pushRgbaFrame(mJniPtr, planes[0].getBuffer(), planes[0].getRowStride(), image.getWidth(), image.getHeight(), image.getTimestamp());
                } else {
                    Log.wng("Image with unexpected format: " + String.format("0x%x", image.getFormat()) + " (expected: " +
                            String.format("0x%x", ImageFormat.YUV_420_888) + " or " + String.format("0x%x", PixelFormat.RGBA_8888) + ")");
                }
            } catch (Exception e) {
                Log.err("Exception: " + e.getMessage());
            }
            // Closing returns the buffer to the ImageReader, which holds a fixed number of images;
            // the push errors above are caught so this line is reached after a failed push too.
            image.close();
        }
    };

    /**
     * Encoded frames from a feed are forwarded to native code with the codec and valid byte count.
     */
    private CaptureImplAbstract.EncodedCallback mEncodedCallback = new CaptureImplAbstract.EncodedCallback() {
        @Override public void onFrame(Codec codec, ByteBuffer buffer, int size) {
            pushEncodedFrame(mJniPtr, codec, buffer, size);
        }
    };

    /**
     * Forwards a feed's YUV frames to native code, either as separate planes with strides or as a
     * single buffer with a copy flag.
     */
    private CaptureImplAbstract.YUV420Callback mYuv420Callback = new CaptureImplAbstract.YUV420Callback() {
        @Override public void onAndroid420Image(ByteBuffer yPlane, int yRowStride, ByteBuffer uPlane, ByteBuffer vPlane, int uvRowStride, int uvPixelStride, int w, int h, long ts) {
            pushAndroid420Frame(mJniPtr, yPlane, yRowStride, uPlane, vPlane, uvRowStride, uvPixelStride, w, h, ts);
        }

        @Override public void onYUV420Image(boolean copy, ByteBuffer buffer, int stride, int w, int h, long ts) {
            pushYuv420Image(mJniPtr, copy, buffer, stride, w, h, ts);
        }
    };

    /**
     * Stops before releasing, then clears the field, so the next startRecording always builds a
     * fresh source and later flash or zoom calls do nothing.
     */
    public void stopRecording() {
        if (mCapture == null) {
            return;
        }

        mCapture.stopRecording();
        mCapture.release();
        mCapture = null;
    }

    public void zoom(int zoom) {
        if (mCapture == null) {
            return;
        }

        mCapture.zoom(zoom);
    }

    /**
     * Static wrappers that pass their arguments unchanged to the matching native sink for the
     * given pointer.
     */
    public static void pushAndroid420Frame (long jniPtr, ByteBuffer y, int rowStrideY, ByteBuffer u, ByteBuffer v, int rowStrideUV, int pixelStrideUV, int w, int h, long ts) {
        onAndroid420FrameAvailable (jniPtr, y, rowStrideY, u, v, rowStrideUV, pixelStrideUV, w, h, ts);
    }

    public static void pushEncodedFrame(long jniPtr, Codec codec, ByteBuffer buffer, int size) {
        onEncodedFrameAvailable(jniPtr, codec, buffer, size);
    }

    public static void pushRgbaFrame(long jniPtr, ByteBuffer rgba, int stride, int w, int h, long ts) {
        onRGBAFrameAvailable(jniPtr, rgba, stride, w, h, ts);
    }

    public static void pushYuv420Image(long jniPtr, boolean copy, ByteBuffer buffer, int stride, int w, int h, long ts) {
        onYUV420ImageAvailable(jniPtr, copy, buffer, stride, w, h, ts);
    }

    private static void probe(long jniPtr) {
        final Context context = Configuration.getApplicationContext();

        if (context == null) {
            Log.wng("Application context is not set");

            return;
        }

        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // Any exception inside the loop, such as an unavailable camera, ends probing for the
        // remaining cameras as well.
        String[]            cameraIds;
        try {
            cameraIds = cameraManager.getCameraIdList();
            Log.dbg("Camera id list contains "+ cameraIds.length +" cameras");

            // Sequential index passed to native code; it advances for every camera, including
            // skipped ones, so registered ids can have gaps.
            int id  = 0;

            for (String cameraId: cameraIds) {
                final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                final int                      facing       = characteristics.get(CameraCharacteristics.LENS_FACING);
                final int                      sensor_orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                final Size                     size         = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                final float                    zoom         = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                final boolean                  flash        = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                final Range<Integer>[]         fps          = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                final SizeF                    physical     = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                float[]                        fl           = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                final StreamConfigurationMap   map          = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                Size[] size_dims = null;
                // Without a stream configuration map, size_dims stays null and the camera is
                // skipped below.
                if (map != null) {
                    size_dims = map.getOutputSizes(ImageFormat.YUV_420_888);
                }

                // 43.27 mm is the diagonal of a 35 mm frame: focal lengths are scaled to their 35 mm equivalent
                final float diagonal = (float) (43.27 / Math.sqrt(physical.getWidth() * physical.getWidth() + physical.getHeight() * physical.getHeight()));

                // Example: a 6.17 x 4.55 mm sensor has a 7.67 mm diagonal, giving a factor of
                // about 5.64, so a 4.0 mm lens is reported as about 22.6 mm.
                float[] scaledFl = new float[fl.length];
                for (int i = 0 ; i < fl.length ; ++i) {
                    scaledFl[i] = fl[i] * diagonal;
                }

                // A camera is registered only if it reports target fps ranges and at least one
                // YUV_420_888 output size; otherwise it is only logged.
                if (fps == null || size_dims == null) {
                    Log.ifo("Camera [id:"+ cameraId +"] does not support any fps or resolution");
                }
                else {
                    nativeAdd(jniPtr, id, cameraId, facing == CameraCharacteristics.LENS_FACING_FRONT, sensor_orientation, size, zoom, flash, scaledFl, fps, size_dims);
                }

                ++ id;
            }
        }
        catch (Exception e) {
            Log.err("Error: cannot retrieve cameras information (busy ?): " + e.getMessage());
        }
    }

    /**
     * Converts a Surface rotation constant to degrees; ROTATION_0 and any unrecognised value give
     * 0, and ROTATION_270 gives 270.
     */
    public static int rotationToAngle(final int rotation) {
        switch(rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }

        return 0;
    }

    private static native void nativeAdd              (long jniPtr, int id, String cameraId, boolean front, int orientation, Size size, float zoom, boolean flash, float[] focal_length, Range<Integer>[] fps, Size[] resolution);
    private static native void onAndroid420FrameAvailable(long jniPtr, ByteBuffer y, int rowStrideY,
                                                          ByteBuffer u, ByteBuffer v, int rowStrideUV, int pixelStrideUV, int width, int height, long timestamp);

    private static native void onEncodedFrameAvailable(long jniPtr, Codec codec, ByteBuffer buffer, int size);

    private static native void onRGBAFrameAvailable(long jniPtr, ByteBuffer rgba, int stride, int w, int h, long ts);
    private static native void onYUV420ImageAvailable(long jniPtr, boolean copy, ByteBuffer buffer, int stride, int w, int h, long ts);

    /**
     * Supplies the feed id used by startRecording for CAMERA_ID_FEED; a null return fails the
     * start.
     */
    private static native String getInternalId(long jniPtr);
}
