/*
 * Overlay of camera controls inflated from a layout: settings, camera and media switches, record
 * button, flash switch, duration and size text, and zoom views. It listens to its child widgets,
 * sets their visibility from mode codes, then forwards each event to host listeners held in its
 * fields. Settings and zoom taps cast the stored listener to BaseActivity, whose fields feed the
 * settings dialog and whose applyZoomStep changes zoom. The zoom indicator fades in on each change
 * and a main-thread handler hides it two seconds later. Mode-dependent visibility applies once
 * setup runs.
 */
package com.dormeren.smartms.lib.camera.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.camera.logger.Logger;
import com.dormeren.smartms.lib.camera.timer.LimitedRecordTimer;
import com.dormeren.smartms.lib.camera.timer.RecordTimer;
import com.dormeren.smartms.lib.camera.timer.UnlimitedRecordTimer;
import com.dormeren.smartms.lib.camera.ui.activity.BaseActivity;
import com.dormeren.smartms.lib.camera.ui.activity.NegativeButtonListener;
import com.dormeren.smartms.lib.camera.ui.activity.PictureSizeChoiceListener;
import com.dormeren.smartms.lib.camera.ui.activity.PositiveButtonListener;
import com.dormeren.smartms.lib.camera.ui.activity.ShowListener;
import com.dormeren.smartms.lib.camera.ui.activity.VideoQualityChoiceListener;
import com.dormeren.smartms.lib.camera.utils.PictureSize;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * View groups widgets which allow to control camera
 */
public class CameraControlView
    extends RelativeLayout
    implements RecordButton.RecordButtonListener, MediaActionSwitchView.MediaActionStateChangeListener,
    CameraSwitchView.CameraTypeChangeListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by setup; only 51 shows the media action switcher, both there and in resetControls. It
     * stays 0 until setup runs.
     */
    public int cameraMode;
    /**
     * Has to be the BaseActivity, since onClick casts it to build the settings dialog.
     */
    @Nullable
    public SettingsClickListener settingsClickListener;
    /**
     * The running zoom fade; a new fade cancels it first so two animators never drive the same
     * alpha.
     */
    public AnimatorSet zoomAnimator;
    public long maxFileSize = 0L;

    /**
     * Blocks input on the camera switch, record, settings, flash and both zoom button views;
     * visibility is left unchanged.
     */
    public void disableControls() {
        cameraSwitchView.setEnabled(false);
        recordButton.setEnabled(false);
        settingsView.setEnabled(false);
        flashSwitchView.setEnabled(false);
        zoomPlusView.setEnabled(false);
        zoomMinusView.setEnabled(false);
    }

    /**
     * Declares no methods; a listener of this type is only checked for null and then cast to
     * BaseActivity in onClick.
     */
    public interface SettingsClickListener {
    }

    /**
     * Callback for the click of the '+' and '-' image in order to adjust the current zoom level.
     */
    public interface ZoomClickListener {
    }

    /**
     * Callback for the long click of the '+' and '-' images in order to adjust the current zoom level.
     */
    public interface ZoomLongClickListener {
    }

    /**
     * Stopped in resetControls when one has been set.
     */
    public FileObserver fileObserver;
    /**
     * These four host listeners receive events after this view has updated its own widgets; each
     * may be null and is checked before use.
     */
    public RecordButton.RecordButtonListener recordButtonListener;
    public MediaActionSwitchView.MediaActionStateChangeListener mediaActionListener;
    public CameraSwitchView.CameraTypeChangeListener cameraTypeListener;
    public FlashSwitchView.FlashSwitchListener flashListener;
    /**
     * Main-looper handler used here only for zoom hiding; removeCallbacksAndMessages(null) clears
     * every pending message on it, not just the latest runnable.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable zoomHideRunnable;
    /**
     * Replaced by setMaxVideoDuration and stopped by resetControls; it reports through
     * timerListener.
     */
    public RecordTimer recordTimer;
    public CameraSettingsView settingsView;
    public FlashSwitchView flashSwitchView;
    public CameraSwitchView cameraSwitchView;
    public MediaActionSwitchView mediaActionSwitchView;
    public RecordButton recordButton;
    @NonNull
    public TextView durationText;
    @NonNull
    public TextView sizeText;
    /**
     * Starts at 0, so the first setMediaActionState call with a non-zero mode always applies.
     */
    public int mediaActionState;
    public String mediaFilePath;
    public RelativeLayout zoomControlContainer;
    public CameraZoomView zoomPlusView;
    public CameraZoomView zoomMinusView;
    public TextView zoomText;
    /**
     * Its tag doubles as the shown flag for showZoomControls: 1 while shown, null while hidden.
     */
    public ZoomControlView zoomControlView;

    @Nullable
    public ZoomClickListener zoomClickListener;

    @Nullable
    public ZoomLongClickListener zoomLongClickListener;
    public boolean hasFlash = false;

    public CameraControlView(@NonNull Context context) {
        this(context, null);
    }

    public CameraControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Queried before inflation so every later flash visibility decision can rely on it.
        hasFlash = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Inflate the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.camera_controls, this);
        // Transparent so whatever lies beneath this layout shows through between the controls.
        setBackgroundColor(Color.TRANSPARENT);

        // Get controls views.
        settingsView = (CameraSettingsView) findViewById(R.id.settings_view);
        cameraSwitchView = (CameraSwitchView) findViewById(R.id.front_back_camera_switcher);
        mediaActionSwitchView = (MediaActionSwitchView) findViewById(R.id.photo_video_camera_switcher);
        recordButton = (RecordButton) findViewById(R.id.record_button);
        flashSwitchView = (FlashSwitchView) findViewById(R.id.flash_switch_view);
        durationText = (TextView) findViewById(R.id.record_duration_text);
        sizeText = (TextView) findViewById(R.id.record_size_mb_text);

        // Zoom related views
        zoomControlView = (ZoomControlView) findViewById(R.id.zoom_control_view);
        zoomText = (TextView) findViewById(R.id.zoom_text);

        // Defaults shown until the first setZoom call.
        zoomControlView.setZoom(0f, false);
        //default values
        zoomText.setText("1.0x");

        // Register listeners.
        cameraSwitchView.setOnCameraTypeChangeListener(this);
        mediaActionSwitchView.setOnMediaActionStateChangeListener(this);
        // The listener fields are still null here, so these calls pass null on; real listeners
        // arrive later through the same setters.
        setOnCameraTypeChangeListener(cameraTypeListener);
        setOnMediaActionStateChangeListener(mediaActionListener);
        setFlashModeSwitchListener(flashListener);
        setRecordButtonListener(recordButtonListener);
        settingsView.setOnClickListener(this);

        zoomControlContainer = (RelativeLayout) findViewById(R.id.zoom_control_container);

        zoomPlusView = (CameraZoomView) findViewById(R.id.zoom_plus_view);
        zoomPlusView.setOnClickListener(this);
        zoomMinusView = (CameraZoomView) findViewById(R.id.zoom_minus_view);
        zoomMinusView.setOnClickListener(this);
        zoomPlusView.setOnLongClickListener(this);
        zoomMinusView.setOnLongClickListener(this);

        if (hasFlash) {
            flashSwitchView.setVisibility(View.VISIBLE);
        } else {
            flashSwitchView.setVisibility(View.GONE);
        }
        // timerListener is already set, because field initializers run before this constructor
        // body even though the field is declared below it.
        recordTimer = new UnlimitedRecordTimer(timerListener);
        // The tag is still null, so this fades the zoom info in and schedules its hide two seconds
        // later.
        showZoomControls(true);
    }

    @NonNull
    public final RecordTimer.RecordTimerListener timerListener = new RecordTimer.RecordTimerListener() {
        @Override
        public void onDurationChanged(@Nullable String duration) {
            durationText.setText(duration);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            durationText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    };

    /**
     * Controls are visible when control state switch to either preview or image.
     */
    public void resetControls() {
        // Stops file watching and the timer, hides the size text and brings back the switches,
        // then puts the record button into state 1.
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        recordTimer.stop();
        sizeText.setVisibility(View.GONE);
        cameraSwitchView.setVisibility(View.VISIBLE);
        settingsView.setVisibility(View.VISIBLE);

        // Same rule as setup: the media switch shows only in camera mode 51.
        if (51 != cameraMode) {
            mediaActionSwitchView.setVisibility(View.GONE);
        } else {
            mediaActionSwitchView.setVisibility(View.VISIBLE);
        }
        recordButton.setRecordState(1);
    }

    public void setMaxVideoFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMediaFilePath(@NonNull File outputFile) {
        mediaFilePath = outputFile.toString();
    }

    /**
     * Shows or hides the zoom info on top of the camera preview.
     *
     * @param forceHide if true the info is shown with an animation and hidden again after a delay,
     *                  otherwise it is hidden with an animation.
     */
    public void showZoomControls(boolean forceHide) {
        // Truth table on the tag: if shown and asked to show, it just restarts the two-second hide
        // with ZoomHideDelayRunnable; if hidden and asked to hide, it does nothing; any other pair
        // changes state with a fade.
        if ((zoomControlView.getTag() != null && forceHide) || (zoomControlView.getTag() == null && !forceHide)) {
            if (forceHide) {
                // Clearing everything first leaves at most one pending hide.
                handler.removeCallbacksAndMessages(null);
                zoomHideRunnable = new ZoomHideDelayRunnable(this);
                handler.postDelayed(zoomHideRunnable, 2000);
            }
            return;
        }
        // The tag is flipped before the fade so calls arriving during the 180 ms already see the
        // new state.
        zoomControlView.setTag(forceHide ? 1 : null);
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        zoomAnimator = new AnimatorSet();
        zoomAnimator.setDuration(180);
        // Both alpha animators run together and take the set's 180 ms duration.
        zoomAnimator.playTogether(ObjectAnimator.ofFloat(zoomText, View.ALPHA, forceHide ? 1.0f : 0.0f));
        zoomAnimator.playTogether(ObjectAnimator.ofFloat(zoomControlView, View.ALPHA, forceHide ? 1.0f : 0.0f));
        // When the fade ends only the field is cleared; a runnable already posted to the handler
        // still runs.
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setZoomControlHideRunnable(null);
            }
        });
        zoomAnimator.start();
        zoomHideRunnable = null;
        handler.removeCallbacksAndMessages(null);
        // Only a show schedules the automatic hide; a hide leaves no pending work.
        if (forceHide) {
            zoomHideRunnable = new ZoomHideRunnable(this);
            handler.postDelayed(zoomHideRunnable, 2000);
        }
    }

    /**
     * Sets the flash mode shown by the flash switch view.
     *
     * @param flashModes the flash mode
     */
    public void setFlasMode(int flashModes) {
        flashSwitchView.setFlashMode(flashModes);
    }

    @Override
    public void onCameraTypeChanged(int currentCameraType) {
        // 34 shows the flash switch when the device has a flash and 33 hides it; any other value
        // is logged, yet the host listener is still told.
        switch (currentCameraType) {
            case 34:
                if (hasFlash) {
                    flashSwitchView.setVisibility(View.VISIBLE);
                }
                break;
            case 33:
                flashSwitchView.setVisibility(View.GONE);
                break;
            default:
                Logger.error(CameraControlView.class.getSimpleName(), "onCameraTypeChanged: Unsupported camera type");
                break;
        }
        if (cameraTypeListener != null) {
            cameraTypeListener.onCameraTypeChanged(currentCameraType);
        }
    }

    @Override
    public void onMediaActionChanged(int currentMediaActionState) {
        // Widgets update first; the listener gets the stored state even when the mode was
        // unchanged and setMediaActionState returned early.
        setMediaActionState(currentMediaActionState);
        if (mediaActionListener != null) {
            mediaActionListener.onMediaActionChanged(mediaActionState);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onRecordStart() {
        // Only forwards; the record timer is not started here.
        if (recordButtonListener != null) {
            recordButtonListener.onRecordStart();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onRecordResume() {
        // Resetting first stops the timer and restores the switches before the host reacts.
        resetControls();
        if (recordButtonListener != null) {
            recordButtonListener.onRecordResume();
        }
    }

    @Override
    public void onMediaActionPause() {
        // Hides the switches and settings while the host handles the pause; resetControls brings
        // them back.
        cameraSwitchView.setVisibility(View.GONE);
        mediaActionSwitchView.setVisibility(View.GONE);
        settingsView.setVisibility(View.GONE);
        if (recordButtonListener != null) {
            recordButtonListener.onMediaActionPause();
        }
    }

    @SuppressWarnings("unused")
    public void setFlashModeSwitchListener(@NonNull FlashSwitchView.FlashSwitchListener listener) {
        flashListener = listener;
        // The listener is stored even when the view is missing, and handed to the view when
        // present.
        if (flashSwitchView != null) {
            flashSwitchView.setFlashSwitchListener(listener);
        }
    }

    @SuppressWarnings("unused")
    public void setMaxVideoDuration(int maxDuration) {
        // Example: 30 gives a LimitedRecordTimer with 30 as its limit; 0 or any negative value
        // gives an unlimited timer.
        if (maxDuration > 0) {
            recordTimer = new LimitedRecordTimer(timerListener, maxDuration);
        } else {
            recordTimer = new UnlimitedRecordTimer(timerListener);
        }
    }

    /**
     * @param mode the new media action state
     */
    public void setMediaActionState(int mode) {
        if (mediaActionState == mode) {
            return;
        }
        // Only 49 keeps the flash switch available; every other mode, 51 included, sets the record
        // button to 50 and hides the flash switch.
        if (49 == mode) {
            recordButton.setMediaAction(49);
            if (hasFlash) {
                flashSwitchView.setVisibility(View.VISIBLE);
            }
        } else {
            recordButton.setMediaAction(50);
            flashSwitchView.setVisibility(View.GONE);
        }
        mediaActionState = mode;
        // The switcher is updated last, after the state is stored.
        mediaActionSwitchView.setMediaActionState(mode);
    }

    /**
     * Set the callback to invoke when the camera type changes.
     *
     * @param listener - callback that will be invoked
     */
    @SuppressWarnings("unused")
    public void setOnCameraTypeChangeListener(@Nullable CameraSwitchView.CameraTypeChangeListener listener) {
        cameraTypeListener = listener;
    }

    public void setOnMediaActionStateChangeListener(@Nullable MediaActionSwitchView.MediaActionStateChangeListener listener) {
        mediaActionListener = listener;
    }

    public void setRecordButtonListener(@Nullable RecordButton.RecordButtonListener listener) {
        recordButtonListener = listener;
    }

    public void setSettingsClickListener(@Nullable SettingsClickListener listener) {
        settingsClickListener = listener;
    }

    public void setZoomClickListener(@Nullable ZoomClickListener zoomListener) {
        zoomClickListener = zoomListener;
    }

    /**
     * The zoom between 1 and max zoom level.
     */
    public void setTextZoom(float zoom) {
        // Each zoom text update also shows the zoom info and restarts its hide delay.
        showZoomControls(true);
        // Example: 2.345 becomes 2.3x.
        String newZoomText = zoomFormatter(zoom) + "x";
        zoomText.setText(newZoomText);
    }

    /**
     * Updates the zoom control and the zoom text.
     */
    public void setZoom(float zoomRatio, float nextZoom) {
        // The position is nextZoom divided by zoomRatio. With 4.0 and 2.0 from the surface view's
        // pinch, the control gets 0.5 and the text reads 2.0x; a next zoom of exactly 1.0 forces
        // 0.
        float differenceZ2Req2 = (float) (1.0 / zoomRatio * nextZoom);
        if (Float.compare(nextZoom, 1.0f) == 0) {
            differenceZ2Req2 = 0f;
        }
        zoomControlView.setZoom(differenceZ2Req2, false);
        setTextZoom(nextZoom);
    }

    public void setZoomControlHideRunnable(@Nullable Runnable runnable) {
        zoomHideRunnable = runnable;
    }

    /**
     * @param mode the zoom display mode, 97 shows the zoom buttons.
     */
    public void setZoomDisplayMode(int mode) {
        // 97 shows the plus and minus container and hides the zoom control view; any other mode
        // does the reverse.
        if (97 == mode) {
            zoomControlView.setVisibility(View.GONE);
            zoomControlContainer.setVisibility(View.VISIBLE);
        } else {
            zoomControlView.setVisibility(View.VISIBLE);
            zoomControlContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Set the callback to invoke when the zoom image is long clicked.
     */
    public void setZoomLongClickListener(@Nullable ZoomLongClickListener zoomLongClickListener) {
        this.zoomLongClickListener = zoomLongClickListener;
    }

    /**
     * Set listener received delegate for zoom operation.
     */
    public void setZoomDelegate(@Nullable ZoomControlView.Delegate delegate) {
        zoomControlView.setDelegate(delegate);
    }

    /**
     * Sets up the controls for the given camera mode.
     *
     * @param cameraMode the camera mode
     */
    public void setup(int cameraMode) {
        // Mode 50 passes 50 to the record button and hides the flash switch; any other mode passes
        // 49. The record button gets this view as its listener, so its events come here first.
        this.cameraMode = cameraMode;
        if (50 == cameraMode) {
            recordButton.setup(cameraMode, this);
            flashSwitchView.setVisibility(View.GONE);
        } else {
            recordButton.setup(49, this);
        }
        if (51 != cameraMode) {
            mediaActionSwitchView.setVisibility(View.GONE);
        } else {
            mediaActionSwitchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restricts number of decimals to 1
     */
    private static String zoomFormatter(float value) {
        // Locale.UK fixes the dot as the decimal separator; for example 1.96 rounds to 2.0.
        return String.format(Locale.UK, "%.1f", value);
    }

    @Override
    public void onClick(@NonNull View view) {
        // This OnClickListener is shared by the settings view and the zoom views.

        if (R.id.settings_view == view.getId()) {
            if (settingsClickListener != null) {
                BaseActivity activity = (BaseActivity) settingsClickListener;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_SwCamera_Dialog);
                ViewGroup decorView = null;
                int checkedItem = -1;
                // Video branch: checkedItem becomes the one-based position of the last profile
                // whose quality equals the selected profile's; selectedVideoProfile must be set
                // whenever videoProfiles is.
                if (activity.mediaActionState == 50) {
                    CharSequence[] qualityLabels = activity.videoQualityLabels;
                    if (activity.videoProfiles != null) {
                        for (int index = 0; index < activity.videoProfiles.size(); index++) {
                            if (((CamcorderProfile) activity.videoProfiles.get(index)).quality == activity.selectedVideoProfile.quality) {
                                checkedItem = index + 1;
                            }
                        }
                    }
                    // With videoQualityMode 17 the one-based value is kept, otherwise it becomes
                    // zero-based; a match at index 2 gives 3 or 2, and no match gives -1 or -2.
                    builder.setSingleChoiceItems(qualityLabels, activity.videoQualityMode != 17 ? checkedItem - 1 : checkedItem,
                        new VideoQualityChoiceListener(activity));
                } else {
                    CharSequence[] sizeLabels = activity.pictureSizeLabels;
                    PictureSize selectedSize = activity.selectedPictureSize;
                    List choices = activity.pictureSizes;
                    // Pick the available picture size closest to the selected one
                    if (choices != null && !choices.isEmpty()) {
                        if (choices.size() == 1) {
                            selectedSize = (PictureSize) choices.get(0);
                        } else if (selectedSize != null) {
                            if (!choices.contains(selectedSize)) {
                                int minDifference = Integer.MAX_VALUE;
                                Iterator iterator = choices.iterator();
                                PictureSize closestSize = selectedSize;
                                while (iterator.hasNext()) {
                                    PictureSize size = (PictureSize) iterator.next();
                                    int difference = Math.abs(size.area - selectedSize.area);
                                    if (difference < minDifference) {
                                        closestSize = size;
                                        minDifference = difference;
                                    }
                                }
                                selectedSize = closestSize;
                            }
                        } else {
                            // A null selection, or an empty or null list, leaves no selection and
                            // is logged.
                            Logger.error("CameraHelper", "closestPictureSize : selectedSize is null");
                            selectedSize = null;
                        }
                    } else {
                        Logger.error("CameraHelper", "closestPictureSize : choices is Empty or null");
                        selectedSize = null;
                    }
                    // Written back so the choice listeners and later dialogs see the adjusted
                    // size.
                    activity.selectedPictureSize = selectedSize;
                    if (activity.pictureSizeLabels != null && activity.selectedPictureSize != null) {
                        // checkedItem is the last label whose text equals the selected size's
                        // label, or stays -1.
                        for (int index = 0; index < activity.pictureSizeLabels.length; index++) {
                            if (activity.pictureSizeLabels[index].toString().contentEquals(activity.selectedPictureSize.label)) {
                                checkedItem = index;
                            }
                        }
                    }
                    builder.setSingleChoiceItems(sizeLabels, checkedItem, new PictureSizeChoiceListener(activity));
                }
                builder.setPositiveButton(R.string.ok_label, new PositiveButtonListener(activity));
                builder.setNegativeButton(R.string.cancel_label, new NegativeButtonListener(activity));
                // Stored on the activity so the button and show listeners, which are built with
                // only the activity, can reach the dialog.
                activity.settingsDialog = builder.create();
                activity.settingsDialog.setOnShowListener(new ShowListener(activity));
                // Children of the decor view are rotated by activity.rotation before show, turning
                // the dialog content to match.
                if (activity.settingsDialog.getWindow() != null) {
                    decorView = (ViewGroup) activity.settingsDialog.getWindow().getDecorView();
                }
                if (decorView != null) {
                    for (int index = 0; index < decorView.getChildCount(); index++) {
                        decorView.getChildAt(index).setRotation(activity.rotation);
                    }
                }
                activity.settingsDialog.show();
            }
        }

        // 99 zooms in, 100 zooms out
        if (R.id.zoom_plus_view == view.getId()) {
            // Taps apply a 0.1 step; the listener must be the BaseActivity.
            if (zoomClickListener != null) {
                ((BaseActivity) zoomClickListener).applyZoomStep(0.1F, 99);
            }
        }

        if (R.id.zoom_minus_view == view.getId()) {
            if (zoomClickListener != null) {
                ((BaseActivity) zoomClickListener).applyZoomStep(0.1F, 100);
            }
        }
    }

    @Override
    public boolean onLongClick(@NonNull View view) {
        // This OnLongClickListener is common for the zoom views.
        if (R.id.zoom_plus_view == view.getId()) {
            // Long presses apply a larger 0.25 step.
            if (zoomLongClickListener != null) {
                ((BaseActivity) zoomLongClickListener).applyZoomStep(0.25F, 99);
            }
        }
        if (R.id.zoom_minus_view == view.getId()) {
            if (zoomLongClickListener != null) {
                ((BaseActivity) zoomLongClickListener).applyZoomStep(0.25F, 100);
            }
        }
        // Returning true consumes the long press, so no click, and no second step, follows it.
        return true;
    }
}
