/*
 * Captures YUV_420_888 frames from a camera2 device into the base class's ImageReader at the
 * requested size and frame rate. startRecording stores the request, starts the background thread
 * and reader, reads the sensor's active array, maximum digital zoom and flash support, then opens
 * the camera asynchronously. When the device opens, a capture session targeting only the reader
 * surface is created, and once it is configured a repeating record request is installed. flash and
 * zoom rebuild that repeating request with a new flash mode or crop rectangle. Device errors close
 * the camera, and the first error of type ERROR_CAMERA_DEVICE reopens it once with the last
 * request.
 */
package com.dormeren.smartms.voip.video.capture;


import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Build;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.dormeren.smartms.voip.Log;

import java.util.ArrayList;
import java.util.List;

public class Camera extends CaptureImplAbstract {
    /**
     * No magnification; also the floor applied to the reported maximum zoom.
     */
    private static final float DEFAULT_ZOOM_FACTOR = 1.0f;

    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mSession = null;
    private CameraCharacteristics mCharacteristics = null;

    /**
     * Sensor active array; zoom centres its crop rectangle inside it.
     */
    private Rect mActiveArraySize = null;
    /**
     * At least 1 after startRecording; stopRecording sets it to 0.
     */
    private float mMaxZoom = DEFAULT_ZOOM_FACTOR;

    /**
     * Kept so every rebuilt request carries the last flash mode chosen.
     */
    private int mFlashMode = CaptureRequest.FLASH_MODE_OFF;
    private boolean mFlashInfoAvailable = false;
    /**
     * Error code from the last device error, 0 before any. It is compared before being updated, so
     * it limits the automatic reopen to the first error.
     */
    int mCurrentError;

    /**
     * Camera index from the last startRecording, reused by the reopen in onError.
     */
    private int mCameraIndex;

    public Camera(Context context, ImageReader.OnImageAvailableListener onImageAvailableListener, ErrorCallback errorCallback) {
        super(context, onImageAvailableListener, errorCallback);
    }

    // Stores the configured session and applies the capture request to it.
    private final CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.dbg("CameraCaptureSession.StateCallback onConfigured camera id:" + session.getDevice().getId());

            // Stored before setCaptureRequest, because that method builds the request from
            // mSession.
            mSession = session;
            setCaptureRequest();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.dbg("CameraCaptureSession.StateCallback onConfigureFailed camera id:" + session.getDevice().getId());
            onError();
        }
    };

    // Initiate a CameraCaptureSession when camera has been opened.
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.dbg("CameraDevice.StateCallback onOpened camera id:" + camera.getId());

            // The session needs the reader's surface, so without a reader the opened device is
            // neither stored nor used.
            if (mImageReader == null) {
                Log.err("onOpened but image reader is null???");
                return;
            }

            mCameraDevice = camera;

            // setCameraAudioRestriction exists only from API 30, and a failure here is logged
            // without stopping the open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    mCameraDevice.setCameraAudioRestriction(CameraDevice.AUDIO_RESTRICTION_VIBRATION_SOUND);
                } catch (Exception exception) {
                    Log.wng("Exception while setting audio restriction: " + exception.getMessage());
                }
            }

            try {
                List<Surface> surfaces = new ArrayList<>();
                surfaces.add(mImageReader.getSurface());

                // The image reader surface is the session's only output, and session callbacks run
                // on the background handler.
                camera.createCaptureSession(surfaces, mCaptureSessionStateCallback, mBackgroundHandler);
            } catch (Exception e) {
                Log.err("Exception: " + e.getMessage());
                Camera.this.onError();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.dbg("CameraDevice.StateCallback onDisconnected camera id:" + camera.getId());

            camera.close();
            // Cleared so that stopRecording and the next startRecording do not close this device
            // again.
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.wng("CameraDevice.StateCallback onError camera id:" + camera.getId() + " error: " + stateCallbackError2String(error) + " (" + error + ")");

            camera.close();
            mCameraDevice = null;

            // Only ERROR_CAMERA_DEVICE on the first error triggers a reopen of the last requested
            // camera index.
            if ((mCurrentError == 0) && (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE)) {
                Log.wng("Retrying to open device");
                startRecording(mCameraIndex, mRequestedSize, mRequestedFps);
            }

            // Updated after the check, so after a first ERROR_CAMERA_DEVICE has triggered a
            // reopen, later errors of any kind no longer reopen.
            mCurrentError = error;
        }
    };

    private boolean setCaptureRequest() {
        return setCaptureRequest(null);
    }

    /**
     * Builds a TEMPLATE_RECORD request with auto control, continuous-video autofocus,
     * auto-exposure and a fixed fps range. For example, 30 fps gives the range 30 to 30. Flash is
     * set only when supported, and the crop only when r is given. Any exception returns false,
     * including calls made before the session exists.
     */
    private boolean setCaptureRequest(Rect r) {
        try {
            CaptureRequest.Builder builder = mSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(mRequestedFps, mRequestedFps));
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            if (mFlashInfoAvailable) {
                builder.set(CaptureRequest.FLASH_MODE, mFlashMode);
            }
            if (r != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, r);
            }
            builder.addTarget(mImageReader.getSurface());
            // Replaces any earlier repeating request on the session. No per-capture callback is
            // registered.
            mSession.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
        } catch (Exception exception) {
            Log.err("Exception while setting capture request: " + exception.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Turns a device error code into a log name; any code not listed gives "UNKNOWN".
     */
    public static String stateCallbackError2String(int error) {
        switch (error) {
        case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
            return "ERROR_CAMERA_DISABLED";
        case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
            return "ERROR_CAMERA_DEVICE";
        case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
            return "ERROR_CAMERA_IN_USE";
        case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
            return "ERROR_MAX_CAMERAS_IN_USE";
        default:
            break;
        }

        return "UNKNOWN";
    }

    @Override
    public boolean flash(int mode) {
        if (!mFlashInfoAvailable) {
            Log.ifo("Cannot set flash value to this camera as it doesn't support flash");
            return false;
        }

        Log.ifo("Successfully set flash mode to " + mode + " (was: " + mFlashMode + ")");

        // The mode is stored before the request is rebuilt so the new request uses it, and it
        // stays stored even if the rebuild returns false.
        mFlashMode = mode;
        return setCaptureRequest();
    }

    @Override
    public Size getCurrentResolution() {
        // Returns the size that was asked for, not one read back from the device.
        return mRequestedSize;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean startRecording(int cameraIndex, Size requestedSize, int requestedFps) {
        // Lets the base store the size and fps that setCaptureRequest and the reopen read later.
        super.startRecording(cameraIndex, requestedSize, requestedFps);
        mCameraIndex = cameraIndex;

        // A device still open from an earlier start is closed before another is opened.
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        Log.dbg("startRecording(" + cameraIndex + ", [" + requestedSize.toString() + "], " + requestedFps + ")");

        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Creates the thread and a reader at requestedSize only if none exists yet. A reader
            // left from an earlier start keeps its old size.
            super.startRecording("CameraCapture", requestedSize, ImageFormat.YUV_420_888);

            String[] cameraIdList = manager.getCameraIdList();
            // An index beyond the id list throws and falls into the generic catch, which returns
            // false.
            String cameraId = cameraIdList[cameraIndex];

            mCharacteristics = manager.getCameraCharacteristics(cameraId);

            mActiveArraySize = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (mActiveArraySize == null) {
                mMaxZoom = DEFAULT_ZOOM_FACTOR;
            } else {
                final Float max = mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                // A reported maximum of 4.0 is kept, while a null or a value such as 0.5 becomes
                // 1.0.
                mMaxZoom = ((max == null) || (max < DEFAULT_ZOOM_FACTOR)) ? DEFAULT_ZOOM_FACTOR : max;
            }

            // A missing flash entry counts as no flash.
            final Boolean flashAvailable = Boolean.TRUE.equals(mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
            mFlashInfoAvailable = flashAvailable;

            // Opening is asynchronous, so returning true only means the open was requested. The
            // outcome arrives in mStateCallback on the background handler.
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.err("Cannot access the camera: " + e.getMessage());
            return false;
        } catch (SecurityException e) {
            Log.err("No access to camera device: " + e.getMessage());
            return false;
        } catch (Exception e) {
            Log.err("Failed to start Recording: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void stopRecording() {
        if (mCameraDevice != null) {
            String cameraId = mCameraDevice.getId();

            Log.dbg("closing camera id:" + cameraId);
            mCameraDevice.close();
            Log.dbg("closed camera id:" + cameraId);
        }

        mCameraDevice = null;

        // The background thread is joined before the base closes the reader. A later
        // startRecording recreates both.
        stopBackgroundThread();
        super.stopRecording();

        mCharacteristics = null;
        mMaxZoom = 0.0f;
        mActiveArraySize = null;
    }

    @Override
    public boolean zoom(int value) {
        // value is a percentage of the maximum zoom. With a maximum of 4.0, 50 gives 2.0 and 100
        // gives 4.0, and anything that works out below 1.0 is raised to 1.0, which means the full
        // array.
        float currentZoom = (value * mMaxZoom) / 100.0f;

        if (currentZoom < 1.0) {
            currentZoom = 1.0f;
        }

        // Compute the center of the view.
        int centerX = mActiveArraySize.width() / 2;
        // Requires mActiveArraySize from startRecording; the crop is centred on the middle of the
        // sensor's active array.
        int centerY = mActiveArraySize.height() / 2;

        // Compute half of the crop area (and account for the zoom level).
        int halfCropWidth = (int) (0.5f * mActiveArraySize.width() / currentZoom);
        // With a 4000x3000 array at zoom 2.0, the half sizes are 1000 and 750. The centre is
        // 2000,1500, so the rectangle is (1000,750,3000,2250), the central quarter of the area.
        int halfCropHeight = (int) (0.5f * mActiveArraySize.height() / currentZoom);

        // Set the crop region.
        Rect r = new Rect(centerX - halfCropWidth, centerY - halfCropHeight, centerX + halfCropWidth, centerY + halfCropHeight);
        Log.ifo("Successfully set zoom ratio to " + value + "% (zoom: x" + currentZoom + " / " + mMaxZoom + ")");
        return setCaptureRequest(r);
    }
}
