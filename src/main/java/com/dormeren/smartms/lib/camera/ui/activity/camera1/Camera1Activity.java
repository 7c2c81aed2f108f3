package com.dormeren.smartms.lib.camera.ui.activity.camera1;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration;
import com.dormeren.smartms.lib.camera.logger.Logger;
import com.dormeren.smartms.lib.camera.ui.activity.preview.PreviewActivity;
import com.dormeren.smartms.lib.camera.ui.view.CameraSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera screen SwCameraLib.launchCamera starts, on the android.hardware.Camera API: a
 * preview and one shutter button. It reads the launch extras of SwCameraLibConfiguration.Arguments;
 * a click takes a photo (media action 49 or 51) or starts and stops a video (50), saved in the
 * directory path under the date pattern of the media name. Then, by the media result behaviour,
 * PreviewActivity opens (1), the screen closes (2) or the file path goes back at once (3), under
 * OUTPUT_CAMERA_FILE_PATH.
 */
public class Camera1Activity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    public int mediaAction = SwCameraLibConfiguration.MEDIA_ACTION_BOTH;

    public int cameraFace = SwCameraLibConfiguration.CAMERA_FACE_REAR;

    public int mediaResultBehaviour = SwCameraLibConfiguration.PREVIEW;

    public int flashMode = SwCameraLibConfiguration.FLASH_MODE_AUTO;

    public String directoryPath;

    public String mediaNamePattern;

    /** Maximum video length in milliseconds; -1 when not set. */
    public int videoDuration = -1;

    public long videoFileSize = -1L;

    public int cameraId = -1;

    @Nullable
    public Camera camera;

    @Nullable
    public MediaRecorder recorder;

    @Nullable
    public SurfaceHolder surfaceHolder;

    @Nullable
    public File mediaFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera1);
        Intent intent = getIntent();
        mediaAction = intent.getIntExtra(SwCameraLibConfiguration.Arguments.MEDIA_ACTION.getArgument(), mediaAction);
        cameraFace = intent.getIntExtra(SwCameraLibConfiguration.Arguments.CAMERA_FACE.getArgument(), cameraFace);
        mediaResultBehaviour = intent.getIntExtra(SwCameraLibConfiguration.Arguments.MEDIA_RESULT_BEHAVIOUR.getArgument(), mediaResultBehaviour);
        flashMode = intent.getIntExtra(SwCameraLibConfiguration.Arguments.FLASH_MODE.getArgument(), flashMode);
        directoryPath = intent.getStringExtra(SwCameraLibConfiguration.Arguments.DIRECTORY_PATH.getArgument());
        mediaNamePattern = intent.getStringExtra(SwCameraLibConfiguration.Arguments.OUTPUT_FILE_NAME_PATTERN.getArgument());
        videoDuration = intent.getIntExtra(SwCameraLibConfiguration.Arguments.VIDEO_DURATION.getArgument(), videoDuration);
        videoFileSize = intent.getLongExtra(SwCameraLibConfiguration.Arguments.VIDEO_FILE_SIZE.getArgument(), videoFileSize);

        CameraSurfaceView preview = findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        findViewById(R.id.record_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording(false);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Opens the camera of the asked face (33 front, any other the back one). */
    public final void openCamera() {
        int facing = cameraFace == SwCameraLibConfiguration.CAMERA_FACE_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing || cameraId < 0) {
                cameraId = i;
            }
        }
        try {
            camera = cameraId < 0 ? null : Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.error("Camera1Activity", "camera " + cameraId + " cannot be opened", e);
            camera = null;
        }
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = flashMode == SwCameraLibConfiguration.FLASH_MODE_OFF ? Camera.Parameters.FLASH_MODE_OFF
                : flashMode == SwCameraLibConfiguration.FLASH_MODE_ON ? Camera.Parameters.FLASH_MODE_ON
                : Camera.Parameters.FLASH_MODE_AUTO;
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
        startPreview();
    }

    public final void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.error("Camera1Activity", "preview cannot start", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onClick(View view) {
        if (camera == null) {
            return;
        }
        if (mediaAction != SwCameraLibConfiguration.MEDIA_ACTION_VIDEO) {
            camera.takePicture(null, null, (data, pictureCamera) -> {
                mediaFile = createMediaFile(".jpg");
                try (FileOutputStream out = new FileOutputStream(mediaFile)) {
                    out.write(data);
                } catch (IOException e) {
                    Logger.error("Camera1Activity", "photo cannot be saved", e);
                    pictureCamera.startPreview();
                    return;
                }
                handleMediaResult();
            });
        } else if (recorder == null) {
            startRecording();
        } else {
            stopRecording(true);
        }
    }

    public final void startRecording() {
        mediaFile = createMediaFile(".mp4");
        camera.unlock();
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        mediaRecorder.setOutputFile(mediaFile.getAbsolutePath());
        if (surfaceHolder != null) {
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        }
        if (videoDuration > 0) {
            mediaRecorder.setMaxDuration(videoDuration);
        }
        if (videoFileSize > 0) {
            mediaRecorder.setMaxFileSize(videoFileSize);
        }
        // A video that reaches its limit ends as if the button had stopped it.
        mediaRecorder.setOnInfoListener((limitedRecorder, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                    || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                stopRecording(true);
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
        } catch (IOException | RuntimeException e) {
            Logger.error("Camera1Activity", "video recording cannot start", e);
            mediaRecorder.release();
            camera.lock();
        }
    }

    /** Stops a running recording; when done, the recorded video goes on by the result behaviour. */
    public final void stopRecording(boolean done) {
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder == null) {
            return;
        }
        recorder = null;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Logger.error("Camera1Activity", "video recording stopped without data", e);
            done = false;
        }
        mediaRecorder.release();
        if (camera != null) {
            camera.lock();
        }
        if (done) {
            handleMediaResult();
        }
    }

    /** A new file in the directory path, named by the media name pattern from the current time. */
    public final File createMediaFile(String extension) {
        String pattern = mediaNamePattern == null || mediaNamePattern.isEmpty()
                ? SwCameraLibConfiguration.FileNamePattern.PATTERN_5 : mediaNamePattern;
        String name = new SimpleDateFormat(pattern, Locale.US).format(new Date()) + extension;
        return directoryPath == null || directoryPath.isEmpty() ? new File(getCacheDir(), name) : new File(directoryPath, name);
    }

    /** Unknown behaviours open the preview, like 1. */
    public final void handleMediaResult() {
        if (mediaResultBehaviour == SwCameraLibConfiguration.CONTINUE) {
            returnMediaFile();
        } else if (mediaResultBehaviour == SwCameraLibConfiguration.CLOSE) {
            finish();
        } else {
            Intent previewIntent = new Intent(this, PreviewActivity.class)
                    .putExtra(PreviewActivity.MEDIA_ACTION_ARG, mediaAction)
                    .putExtra(PreviewActivity.FILE_PATH_ARG, mediaFile.toString());
            startActivityForResult(previewIntent, 1001);
        }
    }

    public final void returnMediaFile() {
        Intent intent = new Intent();
        intent.putExtra(SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), mediaFile.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview's choice: 900 keeps the file, 902 cancels, 901 (retake) stays on the camera.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            int responseCode = data.getIntExtra(PreviewActivity.RESPONSE_CODE_ARG, -1);
            if (responseCode == PreviewActivity.ACTION_CONFIRM) {
                returnMediaFile();
            } else if (responseCode == PreviewActivity.ACTION_CANCEL) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
