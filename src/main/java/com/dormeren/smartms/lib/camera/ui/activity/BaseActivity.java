/*
 * Abstract camera screen that reads its settings from intent extras, builds the control view, and
 * forwards record, zoom and camera-switch actions to the camera through the inherited controller.
 * The controller is cast to FlashModeController and its camera to CameraImpl. Each action fills
 * fields on that camera and then posts a runnable to the camera's handler rather than acting
 * directly. readArguments sets the fields that the getters return, and createControlsView creates
 * cameraControlView, which the option loading, rotation, zoom, pause and resume code all use.
 * After a capture, handleMediaResult picks a preview, a result through the controller, or
 * finishing, and onActivityResult turns the preview's reply into this activity's result.
 */
package com.dormeren.smartms.lib.camera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration;
import com.dormeren.smartms.lib.camera.logger.Logger;
import com.dormeren.smartms.lib.camera.ui.activity.preview.PreviewActivity;
import com.dormeren.smartms.lib.camera.ui.widget.CameraControlView;
import com.dormeren.smartms.lib.camera.ui.widget.CameraSwitchView;
import com.dormeren.smartms.lib.camera.ui.widget.FlashSwitchView;
import com.dormeren.smartms.lib.camera.ui.widget.MediaActionSwitchView;
import com.dormeren.smartms.lib.camera.ui.widget.RecordButton;

import com.dormeren.smartms.R;
import camera.lib.core.module.camera.control.controller.BaseController;
import camera.lib.core.module.camera.control.controller.impl.FlashModeController;
import camera.lib.core.module.camera.manager.CameraBase;
import camera.lib.core.module.camera.manager.impl.CameraImpl;
import camera.lib.core.module.camera.manager.impl.CameraState;
import camera.lib.core.module.camera.manager.impl.StartRecordRunnable;
import camera.lib.core.module.camera.manager.impl.TakePhotoRunnable;
import camera.lib.core.module.camera.model.Size;
import camera.lib.core.module.camera.ui.zoom.ZoomDelegate;
import camera.lib.core.util.file.MediaFileUtils;

import java.io.File;
import java.util.List;

/**
 * Base camera activity
 *
 * @param <CameraId> Camera id
 */
public abstract class BaseActivity<CameraId> extends SwCameraActivity<CameraId> implements
        RecordButton.RecordButtonListener,
        FlashSwitchView.FlashSwitchListener,
        MediaActionSwitchView.MediaActionChangeListener,
        CameraSwitchView.CameraTypeChangeListener,
        CameraControlView.SettingsClickListener,
        CameraControlView.ZoomClickListener, CameraControlView.ZoomLongClickListener {

    /**
     * Stays -1 unless the intent extras carry a request code; returned by getRequestCode.
     */
    public int requestCode = -1;

    /**
     * Default 51 is also the fallback readArguments uses for any unrecognised media action; the
     * value decides captureMode and is passed to the control view and the preview.
     */
    public int mediaAction = 51;

    public int mediaQuality = 20;

    /**
     * Copied from mediaQuality only when a quality extra is read, so otherwise it keeps the
     * default 20.
     */
    public int lastMediaQuality = 20;

    public int flashMode = 67;

    public int zoomDisplayMode = 98;

    /**
     * -1 when no extra is given; passed unchanged to the control view as its maximum duration.
     */
    public int videoDuration = -1;

    /**
     * -1L when no extra is given; passed unchanged to the control view as its maximum file size.
     */
    public long videoFileSize = -1L;

    /**
     * Stored as read from the extras; getMinimumVideoDuration divides it by 1000 before returning
     * it.
     */
    public int minimumVideoDuration = -1;

    public String directoryPath = "";

    public String mediaNamePattern = "";

    public int cameraFace = 34;

    public int mediaResultBehaviour = 1;

    /**
     * Last rotation handed to rotateControls, stored even when the buttons are left as they are.
     */
    public int orientation;

    public CameraControlView cameraControlView;

    /**
     * Derived at the end of readArguments and later changed through setCaptureMode.
     */
    public int captureMode;

    /**
     * Dialog decor size captured the first time rotateControls sees a showing dialog while either
     * value is 0, then reused for every later rotation.
     */
    public int previewWidth = 0;

    public int previewHeight = 0;

    /**
     * Rotated and resized by rotateControls only while it is non-null and showing.
     */
    public AlertDialog dialog;

    /**
     * Returned by getSize when cameraFace is 33; backSize is returned for every other value.
     */
    @Nullable
    public Size frontSize;

    @Nullable
    public Size backSize;

    /**
     * Returned by getCamcorderProfile when cameraFace is 33; backCamcorderProfile is returned for
     * every other value.
     */
    @Nullable
    public CamcorderProfile frontCamcorderProfile;

    @Nullable
    public CamcorderProfile backCamcorderProfile;

    /**
     * Filled by loadCameraOptions from the subclass's getSizeOptions, alongside the matching names
     * in sizeNames.
     */
    public List<Size> sizes;

    public List<CamcorderProfile> camcorderProfiles;

    @Nullable
    public Size size;

    @Nullable
    public CamcorderProfile camcorderProfile;

    /**
     * Zoom held as a fraction: applyZoomStep multiplies it by 100 before comparing it with the
     * camera's maximum zoom, so 0.25 is compared as 25.
     */
    public float zoomLevel = 0;

    @Nullable
    public CharSequence[] sizeNames;

    @Nullable
    public CharSequence[] profileNames;

    @Override
    public void onRecordStart() {
        // The file is created with type 49 from the configured directory and name pattern. It is
        // stored on the controller for openPreview and set on the camera with the controller as
        // callback before TakePhotoRunnable is posted, so both fields are in place when the camera
        // thread runs.
        FlashModeController flashModeController = (FlashModeController) controller;
        File file = flashModeController.mediaFile = MediaFileUtils.createMediaFile(49,
                flashModeController.configurationProvider.getDirectoryPath(),
                flashModeController.configurationProvider.getMediaNamePattern());
        CameraImpl camera = (CameraImpl) flashModeController.camera;
        camera.outputFile = file;
        camera.photoCallback = flashModeController;
        camera.cameraHandler.post(new TakePhotoRunnable(camera));
    }

    @Override
    public void onRecordResume() {
        // Reads the camera's current recording flag and passes that same value back through
        // setRecordingState.
        CameraBase<Integer, SurfaceHolder.Callback, Camera.Parameters, Camera> camera = ((FlashModeController) controller).camera;
        boolean recording = ((CameraState) camera).recording;
        ((CameraImpl) camera).setRecordingState(recording);
    }

    /**
     * Set camera capture mode
     *
     * @param captureMode the capture mode
     */
    @Override
    public void setCaptureMode(int captureMode) {
        // Equal value do nothing
        if (this.captureMode == captureMode) {
            return;
        }

        this.captureMode = captureMode;
    }

    @Override
    @Nullable
    public View createControlsView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // With attachToRoot false, inflate returns the layout's root without adding it to
        // container.
        cameraControlView = (CameraControlView) inflater.inflate(R.layout.user_control_layout, container, false);
        if (cameraControlView != null) {
            cameraControlView.setup(getMediaAction());
            // setFlasMode already receives flashMode here. The switch repeats that call for 65, 66
            // and 67 and only logs an error for any other value, which has still been passed on by
            // this line.
            cameraControlView.setFlasMode(flashMode);
            switch (flashMode) {
                case 65:
                    cameraControlView.setFlasMode(65);
                    break;
                case 66:
                    cameraControlView.setFlasMode(66);
                    break;
                case 67:
                    cameraControlView.setFlasMode(67);
                    break;
                default:
                    Logger.error("BaseActivity", "Flash mode is not supported");
            }
            // The activity registers itself for every control callback, so this class's listener
            // methods receive the view's events.
            cameraControlView.setRecordButtonListener(this);
            cameraControlView.setFlashModeSwitchListener(this);
            cameraControlView.setOnMediaActionStateChangeListener(this);
            cameraControlView.setOnCameraTypeChangeListener(this);
            // Both limits come from the extras and are -1 when none were given.
            cameraControlView.setMaxVideoDuration(getVideoDuration());
            cameraControlView.setMaxVideoFileSize(getVideoFileSize());
            cameraControlView.setSettingsClickListener(this);
            cameraControlView.setZoomClickListener(this);
            cameraControlView.setZoomLongClickListener(this);
            cameraControlView.setZoomDisplayMode(zoomDisplayMode);
        }
        return cameraControlView;
    }

    @Nullable
    @Override
    public CamcorderProfile getCamcorderProfile() {
        // Any value other than 33, including the default 34, selects the back profile; the choice
        // is also cached in camcorderProfile.
        if (cameraFace == 33) {
            camcorderProfile = frontCamcorderProfile;
        } else {
            camcorderProfile = backCamcorderProfile;
        }
        return camcorderProfile;
    }

    @Override
    public int getCameraFace() {
        return cameraFace;
    }

    @NonNull
    @Override
    public String getDirectoryPath() {
        return directoryPath;
    }

    @Override
    public int getFlashMode() {
        return flashMode;
    }

    @Override
    public int getMediaAction() {
        return mediaAction;
    }

    @NonNull
    @Override
    public String getMediaNamePattern() {
        return mediaNamePattern;
    }

    @Override
    public int getMediaQuality() {
        return mediaQuality;
    }

    @Override
    public int getMediaResultBehaviour() {
        return mediaResultBehaviour;
    }

    @Override
    public int getMinimumVideoDuration() {
        // Integer division: 5000 gives 5, 1500 gives 1, and the default -1 gives 0.
        return minimumVideoDuration / 1000;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Nullable
    @Override
    public Size getSize() {
        // Same face rule as getCamcorderProfile; the choice is also cached in size.
        if (cameraFace == 33) {
            size = frontSize;
        } else {
            size = backSize;
        }
        return size;
    }

    @Override
    public int getVideoDuration() {
        return videoDuration;
    }

    @Override
    public long getVideoFileSize() {
        return videoFileSize;
    }

    /**
     * Subclasses return display names paired with the profiles they describe; loadCameraOptions
     * stores both halves.
     */
    @NonNull
    public abstract Pair<CharSequence[], List<CamcorderProfile>> getProfileOptions();

    @NonNull
    public abstract Pair<CharSequence[], List<Size>> getSizeOptions();

    @Override
    public void loadCameraOptions() {
        // cameraControlView must already exist from createControlsView, because the last step
        // gives it a ZoomDelegate and would throw on a null view.
        Pair<CharSequence[], List<CamcorderProfile>> camcorderPair = getProfileOptions();
        profileNames = camcorderPair.first;
        camcorderProfiles = camcorderPair.second;
        Pair<CharSequence[], List<Size>> sizePair = getSizeOptions();
        sizeNames = sizePair.first;
        sizes = sizePair.second;
        BaseController<CameraId> baseController = controller;
        // The current size and profile are read from the camera's own fields, not picked from the
        // option lists.
        size = ((CameraImpl) ((FlashModeController) baseController).camera).pictureSize;
        camcorderProfile = ((CameraImpl) ((FlashModeController) baseController).camera).camcorderProfile;
        cameraControlView.setZoomDelegate(new ZoomDelegate(this));
    }

    /**
     * Reads arguments from the intent extras
     *
     * @param bundle the bundle can be null
     */
    @Override
    public void readArguments(@Nullable Bundle bundle) {
        // The bundle argument is ignored and every value comes from the launching intent's extras;
        // with no extras, all fields keep their initial values.
        Bundle args = getIntent().getExtras();
        if (args != null) {

            // Each key overwrites its field only when present, so absent keys leave the defaults
            // in place.
            if (args.containsKey(SwCameraLibConfiguration.Arguments.REQUEST_CODE.getArgument())) {
                requestCode = args.getInt(SwCameraLibConfiguration.Arguments.REQUEST_CODE.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.MEDIA_ACTION.getArgument())) {
                // Values other than 49 or 50 fall back to 51.
                switch (args.getInt(SwCameraLibConfiguration.Arguments.MEDIA_ACTION.getArgument())) {
                    case 49:
                        mediaAction = 49;
                        break;
                    case 50:
                        mediaAction = 50;
                        break;
                    default:
                        mediaAction = 51;
                }
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.MEDIA_RESULT_BEHAVIOUR.getArgument())) {
                // Unknown values map to 1, which is also the default.
                switch (args.getInt(SwCameraLibConfiguration.Arguments.MEDIA_RESULT_BEHAVIOUR.getArgument())) {
                    case 1:
                        mediaResultBehaviour = 1;
                        break;
                    case 2:
                        mediaResultBehaviour = 2;
                        break;
                    case 3:
                        mediaResultBehaviour = 3;
                        break;
                    default:
                        mediaResultBehaviour = 1;
                }
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.CAMERA_FACE.getArgument())) {
                // Anything but 33 becomes 34.
                switch (args.getInt(SwCameraLibConfiguration.Arguments.CAMERA_FACE.getArgument())) {
                    case 33:
                        cameraFace = 33;
                        break;
                    case 34:
                        cameraFace = 34;
                        break;
                    default:
                        cameraFace = 34;
                }
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.DIRECTORY_PATH.getArgument())) {
                directoryPath = args.getString(SwCameraLibConfiguration.Arguments.DIRECTORY_PATH.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.OUTPUT_FILE_NAME_PATTERN.getArgument())) {
                mediaNamePattern = args.getString(SwCameraLibConfiguration.Arguments.OUTPUT_FILE_NAME_PATTERN.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.MEDIA_QUALITY.getArgument())) {
                // The six values 17 to 22 are kept as given, and any other value becomes 20.
                switch (args.getInt(SwCameraLibConfiguration.Arguments.MEDIA_QUALITY.getArgument())) {
                    case 17:
                        mediaQuality = 17;
                        break;
                    case 18:
                        mediaQuality = 18;
                        break;
                    case 19:
                        mediaQuality = 19;
                        break;
                    case 20:
                        mediaQuality = 20;
                        break;
                    case 21:
                        mediaQuality = 21;
                        break;
                    case 22:
                        mediaQuality = 22;
                        break;
                    default:
                        mediaQuality = 20;
                }
                // The only place lastMediaQuality changes, so it follows mediaQuality only when a
                // quality extra was present.
                lastMediaQuality = mediaQuality;
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.VIDEO_DURATION.getArgument())) {
                videoDuration = args.getInt(SwCameraLibConfiguration.Arguments.VIDEO_DURATION.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.VIDEO_FILE_SIZE.getArgument())) {
                videoFileSize = args.getLong(SwCameraLibConfiguration.Arguments.VIDEO_FILE_SIZE.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.MINIMUM_VIDEO_DURATION.getArgument())) {
                minimumVideoDuration = args.getInt(SwCameraLibConfiguration.Arguments.MINIMUM_VIDEO_DURATION.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.FLASH_MODE.getArgument())) {
                // Values outside 65 to 67 become 67, the default.
                switch (args.getInt(SwCameraLibConfiguration.Arguments.FLASH_MODE.getArgument())) {
                    case 65:
                        flashMode = 65;
                        break;
                    case 66:
                        flashMode = 66;
                        break;
                    case 67:
                        flashMode = 67;
                        break;
                    default:
                        flashMode = 67;
                }
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.ZOOM_DISPLAY_MODE.getArgument())) {
                // Stored without a range check, unlike the flash and quality values.
                zoomDisplayMode = args.getInt(SwCameraLibConfiguration.Arguments.ZOOM_DISPLAY_MODE.getArgument());
            }

            if (args.containsKey(SwCameraLibConfiguration.Arguments.ZOOM_MODE.getArgument())) {
                args.getInt(SwCameraLibConfiguration.Arguments.ZOOM_MODE.getArgument());
            }

        }

        // Any media action other than 50 gives capture mode 49. For example, with no extras
        // mediaAction stays 51, so captureMode becomes 49.
        captureMode = (mediaAction == 50) ? 50 : 49;
    }

    @Override
    public void rotateControls(int rotation) {
        orientation = rotation;
        CameraControlView controlView = this.cameraControlView;
        // Controls are not rotated on a direct 180 degree flip
        if (rotation == 0 || Math.abs(controlView.settingsButton.getRotation() - rotation) != 180.0F) {
            // The settings button's rotation is the reference for all eight views. Example: with
            // it at 90, a new rotation of 270 differs by 180 and this block is skipped, so every
            // control keeps 90; a rotation of 0 is always applied.
            float angle = rotation;
            controlView.settingsButton.setRotation(angle);
            controlView.flashSwitchView.setRotation(angle);
            controlView.cameraSwitchView.setRotation(angle);
            controlView.mediaActionSwitchView.setRotation(angle);
            controlView.recordDurationText.setRotation(angle);
            controlView.zoomButton.setRotation(angle);
            controlView.zoomInButton.setRotation(angle);
            controlView.zoomOutButton.setRotation(angle);
        }

        // The window is checked for null before its decor view and layout are used.
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
            // Captured once, so every later swap of width and height starts from the same two
            // numbers.
            if (previewWidth == 0 || previewHeight == 0) {
                previewWidth = decorView.getWidth();
                previewHeight = decorView.getHeight();
            }

            // Each direct child of the decor view is rotated rather than the window itself.
            for (int i = 0; i < decorView.getChildCount(); i++) {
                View view = decorView.getChildAt(i);
                view.setRotation(rotation);
            }

            // An odd rotation/90 means a quarter turn, for example 270/90 = 3. The window width
            // then becomes the stored height and the height is -2,
            // ViewGroup.LayoutParams.WRAP_CONTENT; even quarters restore the stored width and
            // height.
            if (((rotation / 90) % 2) != 0) {
                dialog.getWindow().setLayout(previewHeight, -2);
            } else {
                dialog.getWindow().setLayout(previewWidth, previewHeight);
            }
        }
    }

    /**
     * Event 99 adds step, event 100 subtracts it, and any other event reapplies the current level.
     * The level is then pushed to the camera, and a display value derived from it is sent to the
     * control view along with the maximum.
     */
    public final void applyZoomStep(float step, int event) {
        float zoom = 0;
        float maxZoom = ((CameraImpl) ((FlashModeController) controller).camera).getMaxZoom();
        float zoomPercent = (float) (this.zoomLevel * 100.0);

        if (event == 99) {
            this.zoomLevel += step;
            zoomPercent = (float) (this.zoomLevel * 100.0);

            // Example: zoomLevel 0.1, step 0.05 and maxZoom 12 give 15 > 12, so zoomLevel is
            // clamped to 0.12 and zoomPercent to 12.
            if (zoomPercent > maxZoom) {
                this.zoomLevel = maxZoom / 100.0f;
                zoomPercent = maxZoom;
            }
        }

        if (event == 100) {
            this.zoomLevel -= step;
            // Decreasing stops at 0, so the level never goes negative.
            if (this.zoomLevel <= 0) {
                this.zoomLevel = 0;
            }
            zoomPercent = (float) (this.zoomLevel * 100.0);
        }

        ((CameraImpl) ((FlashModeController) controller).camera).setZoomLevel(this.zoomLevel);
        // With a ratio list, zoomPercent is rounded and used as an index: a percent of 12 reads
        // entry 12 and divides it by 100, so an entry of 250 shows 2.5. Without a list the percent
        // itself is shown.
        List<Integer> zoomRatios = ((CameraImpl) ((FlashModeController) controller).camera).getZoomRatios();
        if (zoomRatios != null) {
            zoomPercent = (float) (zoomRatios.get(Math.round(zoomPercent)) / 100.0);
        }
        // zoom starts at 0, so a display value of exactly 0 is replaced by 1.0.
        if (Float.compare(zoomPercent, zoom) != 0) {
            zoom = zoomPercent;
        } else {
            zoom = 1.0f;
        }

        cameraControlView.setZoom(maxZoom, zoom);
    }

    @Override
    public void onVideoRecordStart() {
        FlashModeController flashModeController = (FlashModeController) controller;
        CameraImpl camera = (CameraImpl) flashModeController.camera;
        // A new recording is only started when none is running
        if (!camera.recording) {
            // A new file is created and stored as mediaFile only when no recording is running.
            File file = flashModeController.mediaFile = MediaFileUtils.createMediaFile(50,
                    flashModeController.configurationProvider.getDirectoryPath(),
                    flashModeController.configurationProvider.getMediaNamePattern());
            // The file and callback are set on the camera before StartRecordRunnable is posted, so
            // the camera thread finds them when it starts.
            camera.outputFile = file;
            camera.videoCallback = flashModeController;
            camera.cameraHandler.post(new StartRecordRunnable(camera));
        }
    }

    public final void openPreview() {
        // The controller's mediaFile must be non-null here, since toString is called on it.
        Intent previewIntent = new Intent(
                this,
                PreviewActivity.class)
                .putExtra("media_action_arg",
                        getMediaAction())
                .putExtra("file_path_arg",
                        ((FlashModeController) controller).mediaFile.toString());
        // Request code 1001 is the one onActivityResult checks for.
        startActivityForResult(previewIntent, 1001);
    }

    public final void handleMediaResult() {
        // 1 and any unknown value open the preview, 3 returns the result through the controller,
        // and 2 just finishes.
        if (mediaResultBehaviour == 1) {
            openPreview();
        } else if (mediaResultBehaviour == 3) {
            ((FlashModeController) controller).returnResult();
        } else if (mediaResultBehaviour == 2) {
            finish();
        } else {
            openPreview();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful reply to request 1001 that carries data is handled; everything else
        // goes straight to super.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            // Code 900 returns RESULT_OK with the preview's file path under the library's output
            // key and closes, code 902 cancels and closes, and any other code leaves the activity
            // open.
            boolean isResultPositive = 900 ==
                    data.getIntExtra("response_code_arg", -1);
            if (isResultPositive) {
                final Intent intent = new Intent();
                intent.putExtra(SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(),
                        data.getStringExtra("file_path_arg"));
                setResult(RESULT_OK, intent);
                finish();
            } else if (902 == data.getIntExtra("response_code_arg", -1)) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                data.getIntExtra("response_code_arg", -1);
            }
        }
        super.onActivityResult(requestCode,
                resultCode,
                data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both pause and resume leave the controls and the record button disabled.
        cameraControlView.disableControls();
        cameraControlView.recordButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraControlView.disableControls();
        cameraControlView.recordButton.setEnabled(false);
    }

    @NonNull
    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void onCameraTypeChanged(int type) {
        // Equal value do nothing.
        if (cameraFace == type) {
            return;
        }
        // Stored before the switch, so getSize and getCamcorderProfile pick the new face from here
        // on.
        cameraFace = type;
        // Controls stay disabled while the switch runs on the camera thread.
        cameraControlView.disableControls();
        cameraControlView.recordButton.setEnabled(false);
        FlashModeController flashModeController = (FlashModeController) controller;
        CameraState cameraState = (CameraState) flashModeController.camera;
        // Switch to the other of the two camera ids
        flashModeController.currentCameraId = ((Integer) cameraState.currentCameraId).equals(cameraState.frontCameraId)
                ? (Integer) ((CameraState) flashModeController.camera).backCameraId
                : (Integer) ((CameraState) flashModeController.camera).frontCameraId;
        // Example: a current id equal to frontCameraId gives backCameraId, and any other current
        // id gives frontCameraId. The new id is stored on the controller before
        // SwitchCameraRunnable is posted with that controller.
        CameraImpl camera = (CameraImpl) flashModeController.camera;
        camera.cameraHandler.post(new CameraImpl.SwitchCameraRunnable(camera, flashModeController));
    }
}
