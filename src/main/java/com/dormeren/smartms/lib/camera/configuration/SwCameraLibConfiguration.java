package com.dormeren.smartms.lib.camera.configuration;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Configuration of the camera library user interface.
 */
public class SwCameraLibConfiguration {
    // Activity on which you want to use the lib UI
    private Activity activity = null;

    // Fragment on which you want to use the lib UI
    private Fragment fragment = null;

    // Request code
    private int requestCode = -1;

    // Media actions
    private int mediaAction = 49;

    // Camera faces
    private int cameraFace = 34;

    // Media result behaviours
    private int mediaResultBehaviour = 1;

    // Media quality
    private int mediaQuality = 23;
    /**
     * Indicates that camera lib should decide which output media quality to use.
     */
    public static final int MEDIA_QUALITY_UNSPECIFIED = 23;

    /**
     * Indicates that camera lib should decide automatically which output media quality to use.
     */
    public static final int MEDIA_QUALITY_AUTO = 17;

    /**
     * Indicates that camera lib should use lowest media quality to use.
     */
    public static final int MEDIA_QUALITY_LOWEST = MEDIA_QUALITY_AUTO + 1;

    /**
     * Indicates that camera lib should use low media quality to use.
     */
    public static final int MEDIA_QUALITY_LOW = MEDIA_QUALITY_LOWEST + 1;

    /**
     * Indicates that camera lib should use medium media quality to use.
     */
    public static final int MEDIA_QUALITY_MEDIUM = MEDIA_QUALITY_LOW + 1;

    /**
     * Indicates that camera lib should use high media quality to use.
     */
    public static final int MEDIA_QUALITY_HIGH = MEDIA_QUALITY_MEDIUM + 1;

    /**
     * Indicates that camera lib should use highest media quality to use.
     */
    public static final int MEDIA_QUALITY_HIGHEST = MEDIA_QUALITY_HIGH + 1;

    /**
     * Values for media result behaviour. The default field value 1 equals PREVIEW.
     */
    public static final int PREVIEW = 1;

    public static final int CLOSE = 2;

    public static final int CONTINUE = 3;

    // Flash mode
    public static final int FLASH_MODE_OFF = 65;
    /**
     * 65 is OFF, 66 is ON and 67 is AUTO; the flash mode field defaults to 67, which is AUTO.
     */
    public static final int FLASH_MODE_ON = FLASH_MODE_OFF + 1;
    public static final int FLASH_MODE_AUTO = FLASH_MODE_ON + 1;

    // Zoom display mode
    public static final int DISPLAY_BUTTON_ZOOM_ACTION = 97;

    /**
     * Zoom display and zoom mode values run in sequence: 97 is button, 98 is seekbar, 99 is IN and
     * 100 is OUT.
     */
    public static final int DISPLAY_SEEKBAR_ZOOM_ACTION = DISPLAY_BUTTON_ZOOM_ACTION + 1;
    // Zoom mode
    public static final int ZOOM_DISPLAY_MODE_IN = DISPLAY_SEEKBAR_ZOOM_ACTION + 1;
    public static final int ZOOM_DISPLAY_MODE_OUT = ZOOM_DISPLAY_MODE_IN + 1;

    /**
     * Indicates that camera lib should use the camera facing back to the user.
     */
    @SuppressWarnings("JavaDoc")
    public static final int CAMERA_FACE_REAR = 34;

    /**
     * Indicates that camera lib should use the camera facing the user.
     */
    @SuppressWarnings("JavaDoc")
    public static final int CAMERA_FACE_FRONT = 33;

    /**
     * Indicates that camera lib should capture photo only.
     */
    public static final int MEDIA_ACTION_PHOTO = 49;

    /**
     * Indicates that camera lib should capture video only.
     */
    public static final int MEDIA_ACTION_VIDEO = MEDIA_ACTION_PHOTO + 1;

    /**
     * Indicates that camera lib should capture photo and video.
     */
    public static final int MEDIA_ACTION_BOTH = MEDIA_ACTION_PHOTO + 2;

    // Video duration in millisecond
    private int videoDuration = -1;

    // Video max file size
    private long videoFileSize = -1L;

    // Media saving directory path
    private String outPutDirectoryPath = "";

    // Recording video minimum duration
    private int minimumVideoDuration = -1;

    // Output media file name pattern
    private String mediaNamePattern = "yyyy-MM-dd-HH-mm-ss_SSS";

    /**
     * Indicates that camera lib should take photos with portrait orientation.
     *
     */
    public static final int ORIENTATION_PORTRAIT = 81;

    /**
     * Indicates that camera lib should take photos with landscape orientation.
     *
     */
    public static final int ORIENTATION_LANDSCAPE = ORIENTATION_PORTRAIT + 1;

    /**
     * The left edge of the screen is "up" for the camera.
     */
    public static final int SENSOR_POSITION_LEFT = 0;

    /**
     * The top edge of the screen is "up" for the camera.
     */
    public static final int SENSOR_POSITION_UP = 90;

    /**
     * The right edge of the screen is "up" for the camera.
     */
    public static final int SENSOR_POSITION_RIGHT = 180;

    /**
     * The bottom edge of the screen is "up" for the camera.
     */
    public static final int SENSOR_POSITION_UP_SIDE_DOWN = 270;

    /**
     * Undefined value for sensor position.
     */
    public static final int SENSOR_POSITION_UNSPECIFIED = -1;

    /**
     * The screen is not rotated.
     */
    private static final int DISPLAY_ROTATION_0 = SENSOR_POSITION_LEFT;

    /**
     * The top edge of the screen is "up".
     */
    private static final int DISPLAY_ROTATION_90 = SENSOR_POSITION_UP;

    /**
     * The right edge of the screen is "up".
     */
    private static final int DISPLAY_ROTATION_180 = SENSOR_POSITION_RIGHT;

    /**
     * The bottom edge of the screen is "up".
     */
    private static final int DISPLAY_ROTATION_270 = SENSOR_POSITION_UP_SIDE_DOWN;

    /**
     * Builder to help you create a {@link SwCameraLibConfiguration} object.
     */
    public static class Builder {

        /**
         * This instance is filled in place and returned by build(), so later setter calls on the
         * Builder also change an object that was already built.
         */
        private SwCameraLibConfiguration swCameraLibConfiguration;

        /**
         * Class constructor using lib context.
         *
         * @param activity which have the lib used context.
         * @param requestCode to use to request the lib back.
         */
        public Builder(@NonNull final Activity activity, @IntRange(from = 0) final int requestCode) {
            // The request code is stored now but only checked in build().
            this.swCameraLibConfiguration = new SwCameraLibConfiguration(activity, requestCode);
        }

        /**
         * Class constructor using lib context.
         *
         * @param fragment which have the lib used context.
         * @param requestCode to use to request the lib back.
         */
        public Builder(@NonNull final Fragment fragment, @IntRange(from = 0) final int requestCode) {
            this.swCameraLibConfiguration = new SwCameraLibConfiguration(fragment, requestCode);
        }

        /**
         * Sets camera face.
         * <p>Default value: {@link #CAMERA_FACE_REAR}</p>
         *
         * @param cameraFace must be one of the following values:
         *                   - {@link #CAMERA_FACE_FRONT}
         *                   - {@link #CAMERA_FACE_REAR}
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setCameraFace(@CameraFace int cameraFace) {
            swCameraLibConfiguration.setCameraFace(cameraFace);
            return this;
        }

        /**
         * Sets flash mode for photo.
         *
         * @param flashMode which want to use when taking photo.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setFlashMode(@FlashMode int flashMode) {
            swCameraLibConfiguration.setFlashMode(flashMode);
            return this;
        }

        /**
         * Sets media action value.
         *
         * @param mediaAction capturing media action to use.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setMediaAction(@MediaAction int mediaAction) {
            swCameraLibConfiguration.setMediaAction(mediaAction);
            return this;
        }

        /**
         * Sets media name's pattern when saved to file.
         * Default one is {@value FileNamePattern#PATTERN_6}
         *
         * @param mediaNamePattern name's pattern to use when saving the media file.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setMediaNamePattern(@NonNull @MediaNamePattern String mediaNamePattern) {
            swCameraLibConfiguration.setMediaNamePattern(mediaNamePattern);
            return this;
        }

        /**
         * Sets media quality value.
         *
         * @param mediaQuality value that camera should use as output quality.
         *                     <p>Default value: {@link #MEDIA_QUALITY_UNSPECIFIED}</p>
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setMediaQuality(@MediaQuality int mediaQuality) {
            swCameraLibConfiguration.setMediaQuality(mediaQuality);
            return this;
        }

        /**
         * Sets media result behaviour when a photo is taken or a video is recorded.
         *
         * @param mediaResultBehaviour behaviour value to use.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setMediaResultBehaviour(@MediaResultBehaviour int mediaResultBehaviour) {
            swCameraLibConfiguration.setMediaResultBehaviour(mediaResultBehaviour);
            return this;
        }

        /**
         * Sets minimum video duration. use this when you want to use
         * {@link #MEDIA_QUALITY_AUTO} as MEDIA_QUALITY value.
         *
         * @param minimumVideoDuration duration value in ms.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setMinimumVideoDuration(@IntRange(from = DateUtils.SECOND_IN_MILLIS, to = Integer.MAX_VALUE) int minimumVideoDuration) {
            swCameraLibConfiguration.setMinimumVideoDuration(minimumVideoDuration);
            return this;
        }

        /**
         * Sets media saving directory absolute path.
         *
         * @param outPutDirectoryPath: Path to the directory that in which all media are saved.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setOutPutDirectoryPath(@NonNull String outPutDirectoryPath) {
            swCameraLibConfiguration.setOutPutDirectoryPath(outPutDirectoryPath);
            return this;
        }

        /**
         * Sets video capturing duration value.
         *
         * @param videoDurationLimitInMs duration value in ms.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setVideoDuration(@IntRange(from = DateUtils.SECOND_IN_MILLIS, to = Integer.MAX_VALUE) int videoDurationLimitInMs) {
            swCameraLibConfiguration.setVideoDuration(videoDurationLimitInMs);
            return this;
        }

        /**
         * Sets video capturing maximum file size that is allowed.
         *
         * @param videoLimitFileSizeInB file size in byte.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setVideoFileSize(@IntRange(from = 1048576L, to = Long.MAX_VALUE) long videoLimitFileSizeInB) {
            swCameraLibConfiguration.setVideoFileSize(videoLimitFileSizeInB);
            return this;
        }

        /**
         * Sets zoom display mode value.
         *
         * @param zoomDisplayMode zoom display mode value.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setZoomDisplayMode(int zoomDisplayMode) {
            swCameraLibConfiguration.setZoomDisplayMode(zoomDisplayMode);
            return this;
        }

        /**
         * Sets zoom mode value.
         *
         * @param zoomMode zoom mode value.
         * @return the {@link Builder} instance.
         */
        @NonNull
        public Builder setZoomMode(int zoomMode) {
            swCameraLibConfiguration.setZoomMode(zoomMode);
            return this;
        }

        /**
         * Builds the camera configuration object.
         *
         * @return the built camera configuration object.
         */
        @NonNull
        public SwCameraLibConfiguration build() {
            // Check request code
            if (swCameraLibConfiguration.getRequestCode() < 0) {
                // 0 passes this check even though the message asks for a value above 0; only
                // negative codes are rejected.
                throw new IllegalArgumentException("Wrong request code value. Please set the value > 0.");
            }
            // Minimum video duration with MEDIA_QUALITY_AUTO checking
            if (swCameraLibConfiguration.getMediaQuality() == MEDIA_QUALITY_AUTO &&
                    swCameraLibConfiguration.getMinimumVideoDuration() < 0) {
                throw new IllegalStateException("Please provide minimum video duration in milliseconds to use auto quality.");
            }
            // Outgoing directory checking
            if (TextUtils.isEmpty(swCameraLibConfiguration.getOutPutDirectoryPath()) ||
                    !(new File(swCameraLibConfiguration.getOutPutDirectoryPath()).isDirectory() && new File(swCameraLibConfiguration.getOutPutDirectoryPath()).exists())) {
                throw new IllegalStateException("Please provide an existing directory path.");
            }
            // The same mutable instance the Builder holds is returned, not a copy.
            return swCameraLibConfiguration;
        }

    }

    /**
     * SwCameraLibConfiguration Class constructor using Activity.
     *
     * @param activity: The activity used with the configuration
     * @param requestCode: The request code, used to return the results to the right context
     */
    public SwCameraLibConfiguration(Activity activity, int requestCode) {
        // No null check is done here; launchCamera guards against a missing activity and fragment.
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * SwCameraLibConfiguration Class constructor using Fragment.
     *
     * @param fragment: The fragment used with the configuration
     * @param requestCode: The request code, used to return the results to the right context
     */
    public SwCameraLibConfiguration(@NonNull Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    /**
     * Returns the activity used with the configuration.
     *
     * @return the activity used with the configuration
     */
    @Nullable
    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns media quality mode value.
     *
     * @return media quality mode value
     */
    @MediaQuality
    public int getMediaQuality() {
        return mediaQuality;
    }

    /**
     * Returns media name's pattern when saved to file.
     * Default one {@value FileNamePattern#PATTERN_6}
     *
     * @return media name's pattern when saved to file.
     */
    @NonNull
    public String getMediaNamePattern() {
        return mediaNamePattern;
    }

    /**
     * Returns minimum video duration when we use auto media quality mode.
     *
     * @return minimum video duration when we use auto quality mode.
     */
    @SuppressWarnings("JavaDoc")
    public int getMinimumVideoDuration() {
        return minimumVideoDuration;
    }

    /**
     * Returns the fragment used with the main configuration.
     *
     * @return the fragment used with the main configuration
     */
    @Nullable
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Returns the request code used with configuration.
     *
     * @return the request code used with configuration
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns the camera face value.
     *
     * @return camera face value
     */
    @CameraFace
    public int getCameraFace() {
        return cameraFace;
    }

    /**
     * Returns the flash mode value.
     *
     * @return flash mode value
     */
    @FlashMode
    public int getFlashMode() {
        return flashMode;
    }

    /**
     * Returns the zoom display mode value.
     *
     * @return zoom display mode value
     */
    @ZoomDisplayMode
    public int getZoomDisplayMode() {
        return zoomDisplayMode;
    }

    /**
     * Returns the zoom mode value.
     *
     * @return zoom mode value
     */
    @ZoomMode
    public int getZoomMode() {
        return zoomMode;
    }

    /**
     * Returns the media action mode value.
     *
     * @return media action mode value
     */
    @MediaAction
    public int getMediaAction() {
        return mediaAction;
    }

    /**
     * Returns media result behaviour value.
     *
     * @return mediaResultBehaviour value to be returned.
     */
    @MediaResultBehaviour
    public int getMediaResultBehaviour() {
        return mediaResultBehaviour;
    }

    /**
     * Returns the video duration limitation in millisecond which was set in configuration.
     *
     * @return duration limitation value
     */
    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Returns the video file size limitation in byte which was set in configuration.
     *
     * @return file-size limitation value
     */
    public long getVideoFileSize() {
        return videoFileSize;
    }

    /**
     * Returns the media saving directory absolute path.
     *
     * @return the media saving directory absolute path.
     */
    @NonNull
    public String getOutPutDirectoryPath() {
        return outPutDirectoryPath;
    }

    /**
     * The setters do no range checks; values set after build() skip its validation.
     */
    public void setActivity(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void setCameraFace(int cameraFace) {
        this.cameraFace = cameraFace;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void setFragment(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    public void setMediaAction(int mediaAction) {
        this.mediaAction = mediaAction;
    }

    public void setMediaNamePattern(String mediaNamePattern) {
        this.mediaNamePattern = mediaNamePattern;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setMediaResultBehaviour(int mediaResultBehaviour) {
        this.mediaResultBehaviour = mediaResultBehaviour;
    }

    public void setMinimumVideoDuration(int minimumVideoDuration) {
        this.minimumVideoDuration = minimumVideoDuration;
    }

    public void setOutPutDirectoryPath(String outPutDirectoryPath) {
        this.outPutDirectoryPath = outPutDirectoryPath;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoFileSize(long videoFileSize) {
        this.videoFileSize = videoFileSize;
    }

    public void setZoomDisplayMode(int zoomDisplayMode) {
        this.zoomDisplayMode = zoomDisplayMode;
    }

    public void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
    }

    /**
     * Arguments constants for Bundle put & get
     */
    public enum Arguments {
        REQUEST_CODE("com.dormeren.smartms.lib.camera.request_code"),
        MEDIA_ACTION("com.dormeren.smartms.lib.camera.media_action"),
        MEDIA_QUALITY("com.dormeren.smartms.lib.camera.camera_media_quality"),
        VIDEO_DURATION("com.dormeren.smartms.lib.camera.video_duration"),
        /**
         * Has its own key string, so it can travel in one Intent together with VIDEO_DURATION.
         */
        MINIMUM_VIDEO_DURATION("com.dormeren.smartms.lib.camera.minimum_video_duration"),
        VIDEO_FILE_SIZE("com.dormeren.smartms.lib.camera.camera_video_file_size"),
        FLASH_MODE("com.dormeren.smartms.lib.camera.camera_flash_mode"),
        DIRECTORY_PATH("com.dormeren.smartms.lib.camera.camera_directory_path"),
        /**
         * Not written by launchCamera.
         */
        OUTPUT_CAMERA_FILE_PATH("com.dormeren.smartms.lib.camera.output_camera_file_path"),
        OUTPUT_FILE_NAME_PATTERN("com.dormeren.smartms.lib.camera.output_file_name_pattern"),
        CAMERA_FACE("com.dormeren.smartms.lib.camera.camera_face"),
        MEDIA_RESULT_BEHAVIOUR("com.dormeren.smartms.lib.camera.media_result_behaviour"),
        ZOOM_DISPLAY_MODE("com.dormeren.smartms.lib.camera.camera_zoom_display_mode"),
        ZOOM_MODE("com.dormeren.smartms.lib.camera.camera_zoom_mode");

        // Definition parameter
        private String mArgument;

        // Constructor
        Arguments(String argument) {
            // Each key is a unique string and is used as an Intent extra name.
            mArgument = argument;
        }

        // Get argument value
        @NonNull
        public String getArgument() {
            return mArgument;
        }
    }

    /**
     * Media name pattern
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FileNamePattern.PATTERN_1, FileNamePattern.PATTERN_2, FileNamePattern.PATTERN_3, FileNamePattern.PATTERN_4,
            FileNamePattern.PATTERN_5, FileNamePattern.PATTERN_6, FileNamePattern.PATTERN_7, FileNamePattern.PATTERN_8,
            FileNamePattern.PATTERN_9, FileNamePattern.PATTERN_10, FileNamePattern.PATTERN_11, FileNamePattern.PATTERN_12})
    @SuppressWarnings("JavaDoc")
    public @interface MediaNamePattern {
    }

    /**
     * Media action
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_ACTION_PHOTO, MEDIA_ACTION_VIDEO, MEDIA_ACTION_BOTH})
    @SuppressWarnings("JavaDoc")
    public @interface MediaAction {
    }

    /**
     * Camera face
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CAMERA_FACE_REAR, CAMERA_FACE_FRONT})
    @SuppressWarnings("JavaDoc")
    public @interface CameraFace {
    }

    /**
     * Media result behaviour
     */
    @Retention(RetentionPolicy.SOURCE)
    @SuppressWarnings("JavaDoc")
    public @interface MediaResultBehaviour {
    }

    /**
     * Media quality
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_QUALITY_UNSPECIFIED, MEDIA_QUALITY_AUTO, MEDIA_QUALITY_LOWEST, MEDIA_QUALITY_LOW, MEDIA_QUALITY_MEDIUM,
            MEDIA_QUALITY_HIGH, MEDIA_QUALITY_HIGHEST})
    @SuppressWarnings("JavaDoc")
    public @interface MediaQuality {
    }

    /**
     * Flash mode
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FLASH_MODE_OFF, FLASH_MODE_ON, FLASH_MODE_AUTO})
    @SuppressWarnings("JavaDoc")
    public @interface FlashMode {
    }

    /**
     * Device default orientation
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE})
    @SuppressWarnings("JavaDoc")
    public @interface DeviceDefaultOrientation {
    }

    /**
     * Sensor position
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SENSOR_POSITION_UNSPECIFIED, SENSOR_POSITION_LEFT, SENSOR_POSITION_RIGHT, SENSOR_POSITION_UP, SENSOR_POSITION_UP_SIDE_DOWN})
    @SuppressWarnings("JavaDoc")
    public @interface SensorPosition {
    }

    /**
     * Display rotation
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DISPLAY_ROTATION_0, DISPLAY_ROTATION_90, DISPLAY_ROTATION_180, DISPLAY_ROTATION_270})
    public @interface DisplayRotation {
    }

    /**
     * Zoom display mode
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DISPLAY_BUTTON_ZOOM_ACTION, DISPLAY_SEEKBAR_ZOOM_ACTION})
    @SuppressWarnings("JavaDoc")
    public @interface ZoomDisplayMode {
    }

    /**
     * Zoom mode
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ZOOM_DISPLAY_MODE_IN, ZOOM_DISPLAY_MODE_OUT})
    @SuppressWarnings("JavaDoc")
    public @interface ZoomMode {
    }

    /**
     * Zoom display mode value.
     */
    private
    @ZoomDisplayMode
    int zoomDisplayMode = 98;

    /**
     * Zoom mode value.
     */
    private
    @ZoomMode
    int zoomMode = 99;

    /**
     * Flash mode value.
     */
    private
    @FlashMode
    int flashMode = 67;

    /**
     * Date and time parts follow SimpleDateFormat letters; patterns starting with UUID_ add a UUID
     * prefix.
     */
    public final class FileNamePattern {
        private FileNamePattern() {
        }

        public static final String PATTERN_1 = "yyyy_MM_dd";
        public static final String PATTERN_2 = "yyyy-MM-dd";
        public static final String PATTERN_3 = "yyyy_MM_dd_HH_mm_ss";
        public static final String PATTERN_4 = "yyyy-MM-dd-HH-mm-ss";
        public static final String PATTERN_5 = "yyyy_MM_dd_HH_mm_ss_SSS";
        public static final String PATTERN_6 = "yyyy-MM-dd-HH-mm-ss_SSS";
        public static final String PATTERN_7 = "UUID_yyyy_MM_dd";
        public static final String PATTERN_8 = "UUID_yyyy-MM-dd";
        public static final String PATTERN_9 = "UUID_yyyy_MM_dd_HH_mm_ss";
        public static final String PATTERN_10 = "UUID_yyyy-MM-dd-HH-mm-ss";
        public static final String PATTERN_11 = "UUID_yyyy_MM_dd_HH_mm_ss_SSS";
        public static final String PATTERN_12 = "UUID_yyyy-MM-dd-HH-mm-ss_SSS";
    }
}
