/*
 * Holds a camera configuration and turns it into a launch of Camera1Activity for a result.
 * launchCamera copies each setting into Intent extras keyed by the configuration's Arguments
 * strings; limits left at their defaults are not sent. It then starts the activity from the
 * fragment, or from the activity after a short delay. The video methods forward to the
 * CameraController singleton and share its recording state with the running camera screen.
 */
package com.dormeren.smartms.lib.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration;
import com.dormeren.smartms.lib.camera.ui.activity.camera1.Camera1Activity;

import platform.toolkit.shared.lib.camera.engine.control.CameraController;

public class SwCameraLib {

    /**
     * Can be null through the third constructor; launchCamera then does nothing.
     */
    private SwCameraLibConfiguration swCameraLibConfiguration;

    /**
     * build() throws on a negative request code, on an empty or missing output directory, and on
     * MEDIA_QUALITY_AUTO without a minimum video duration; the default output path is empty, so
     * this constructor throws unless the path is set some other way.
     */
    public SwCameraLib(@NonNull Activity activity, @IntRange(from = 0) int requestCode) {
        swCameraLibConfiguration = new SwCameraLibConfiguration.Builder(activity, requestCode).build();
    }

    public SwCameraLib(@NonNull Fragment fragment, @IntRange(from = 0) int requestCode) {
        swCameraLibConfiguration = new SwCameraLibConfiguration.Builder(fragment, requestCode).build();
    }

    /**
     * Takes the configuration as given, without the checks that build() runs.
     */
    public SwCameraLib(@Nullable SwCameraLibConfiguration swCameraLibConfiguration) {
        this.swCameraLibConfiguration = swCameraLibConfiguration;
    }

    /**
     * Returns the camera configuration.
     *
     * @return {@link SwCameraLibConfiguration} object
     */
    @SuppressWarnings("WeakerAccess")
    public SwCameraLibConfiguration getSwCameraLibConfiguration() {
        return swCameraLibConfiguration;
    }

    /**
     * Launches camera user interface.
     */
    public void launchCamera() {
        // Nothing is launched if the configuration is null or has neither a fragment nor an
        // activity.
        if (swCameraLibConfiguration != null && (swCameraLibConfiguration.getActivity() != null || swCameraLibConfiguration.getFragment() != null)) {
            final Intent intent;

            // The fragment takes precedence over the activity when both are set, both for the
            // Intent context and for who receives the result.
            if (swCameraLibConfiguration.getFragment() != null) {
                intent = new Intent(swCameraLibConfiguration.getFragment().getContext(), Camera1Activity.class);
            } else {
                intent = new Intent(swCameraLibConfiguration.getActivity(), Camera1Activity.class);
            }

            // Request code
            intent.putExtra(SwCameraLibConfiguration.Arguments.REQUEST_CODE.getArgument(), swCameraLibConfiguration.getRequestCode());

            // Camera face
            intent.putExtra(SwCameraLibConfiguration.Arguments.CAMERA_FACE.getArgument(), swCameraLibConfiguration.getCameraFace());

            // Media saving directory path
            intent.putExtra(SwCameraLibConfiguration.Arguments.DIRECTORY_PATH.getArgument(), swCameraLibConfiguration.getOutPutDirectoryPath());

            // Media name pattern
            intent.putExtra(SwCameraLibConfiguration.Arguments.OUTPUT_FILE_NAME_PATTERN.getArgument(), swCameraLibConfiguration.getMediaNamePattern());

            // Media result behaviour
            intent.putExtra(SwCameraLibConfiguration.Arguments.MEDIA_RESULT_BEHAVIOUR.getArgument(), swCameraLibConfiguration.getMediaResultBehaviour());

            // Media action (photo/video or both)

            if (swCameraLibConfiguration.getMediaAction() > 0) {
                // The default media action is 49 (photo), so this extra is normally sent.
                intent.putExtra(SwCameraLibConfiguration.Arguments.MEDIA_ACTION.getArgument(), swCameraLibConfiguration.getMediaAction());
            }

            // Media quality
            if (swCameraLibConfiguration.getMediaQuality() != SwCameraLibConfiguration.MEDIA_QUALITY_UNSPECIFIED) {
                // With the default quality of 23 (UNSPECIFIED) the extra is left out.
                intent.putExtra(SwCameraLibConfiguration.Arguments.MEDIA_QUALITY.getArgument(), swCameraLibConfiguration.getMediaQuality());
            }

            // The duration, file size and minimum duration default to -1, so an unset limit sends
            // no extra; the builder's ranges start at 1000 ms and 1048576 bytes.
            if (swCameraLibConfiguration.getVideoDuration() > 0) {
                intent.putExtra(SwCameraLibConfiguration.Arguments.VIDEO_DURATION.getArgument(), swCameraLibConfiguration.getVideoDuration());
            }

            if (swCameraLibConfiguration.getVideoFileSize() > 0) {
                intent.putExtra(SwCameraLibConfiguration.Arguments.VIDEO_FILE_SIZE.getArgument(), swCameraLibConfiguration.getVideoFileSize());
            }

            if (swCameraLibConfiguration.getMinimumVideoDuration() > 0) {
                intent.putExtra(SwCameraLibConfiguration.Arguments.MINIMUM_VIDEO_DURATION.getArgument(), swCameraLibConfiguration.getMinimumVideoDuration());
            }
            // Flash mode
            intent.putExtra(SwCameraLibConfiguration.Arguments.FLASH_MODE.getArgument(), swCameraLibConfiguration.getFlashMode());

            // Zoom display mode
            intent.putExtra(SwCameraLibConfiguration.Arguments.ZOOM_DISPLAY_MODE.getArgument(), swCameraLibConfiguration.getZoomDisplayMode());

            // Zoom mode
            intent.putExtra(SwCameraLibConfiguration.Arguments.ZOOM_MODE.getArgument(), swCameraLibConfiguration.getZoomMode());

            if (swCameraLibConfiguration.getFragment() != null) {
                // The result comes back to the fragment's onActivityResult with this request code.
                swCameraLibConfiguration.getFragment().startActivityForResult(intent, swCameraLibConfiguration.getRequestCode());
            } else {
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread with a Looper; the activity launch runs 100 ms later on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getActivity() is read when the runnable runs, not when it is posted.
                        swCameraLibConfiguration.getActivity().startActivityForResult(intent, swCameraLibConfiguration.getRequestCode());
                    }
                }, 100);
            }
        }
    }

    /**
     * Asks for deleting the recorded video.
     */
    public void deleteRecordedVideo() {
        // Forwards to the shared CameraController instance.
        CameraController.getInstance().deleteRecordedVideo();
    }

    /**
     * Asks for stop recording the video, if a recording is in progress.
     *
     * @param confirmed passed along with the stop request.
     */
    public void stopCaptureVideo(boolean confirmed) {
        CameraController controller = CameraController.getInstance();
        // When no recording is in progress, no stop request is posted.
        if (controller.recording) {
            // The stop runs on the controller's handler thread, not the caller's, so it finishes
            // after this method returns.
            controller.handler.post(new CameraController.StopCaptureRunnable(controller, confirmed));
        }
    }

    /**
     * @return true if a previously recorded video is still held, otherwise false.
     */
    public boolean existMediaRecordedVideo() {
        // Reports whether the controller still holds a recorded video object.
        return CameraController.getInstance().recordedVideo != null;
    }
}
