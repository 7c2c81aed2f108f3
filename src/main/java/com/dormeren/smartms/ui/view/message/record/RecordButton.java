/*
 * Turns touches on a microphone button into audio-recording actions on an attached RecordView, and
 * restores the button's icon and ripple afterwards. Each touch passes a gate (canRecord,
 * recordEnabled), then two gesture detectors, then a small state machine keyed by userMode (0
 * idle, 1 after a first release while recording, 2 set only from outside this class).
 * isRecordAllowed checks the app's call, push-to-talk, conference and ambient-listening state plus
 * the audio permission before recording may begin. setRecordView must be called before any touch
 * reaches the state machine, because onTouch uses recordView without a null check.
 */
package com.dormeren.smartms.ui.view.message.record;

import app.util.CommonUtil;
import app.util.PermissionUtil;

import app.config3.AttrIds;
import app.res.DrawableLoader;

import logging.LogHelper;

import android.Manifest;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;
import com.dormeren.smartms.ui.view.ripple.RippleBackground;
import com.dormeren.smartms.voip.service.VoipMainManager;

import java.util.ArrayList;
import java.util.List;

import record.ClickGestureListener;
import record.PressGestureListener;
import record.CanRecordCallback;
import record.ToggleResetRunnable;
import record.ToggleModeCallback;
import record.RecordStateHandler;

public class RecordButton extends RelativeLayout implements View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {

    /**
     * The system long-press timeout is the line between a tap and a hold: ACTION_UP compares event
     * time against downTime or lastDownTime with it.
     */
    public static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Down time of the most recent ACTION_DOWN, whatever the mode; it is zeroed after a quick tap
     * that stops a recording in mode 1.
     */
    public long downTime;

    public RecordView recordView;
    public RecordStateHandler recordHandler;
    public RippleBackground rippleBackground;
    public AppCompatImageView imageView;
    public boolean isListenForRecord = true;
    /**
     * Only mode 0 lets ACTION_DOWN start a recording; this class sets 1 on release and 0 on stop,
     * but only reads 2.
     */
    public int userMode = 0;
    public ToggleModeCallback toggleModeCallback;
    /**
     * Down time of the press that started the current recording, cleared to 0 after a stop.
     * Example with a 500 ms timeout: recording starts at 1000, then an UP at 3000 in mode 1 gives
     * 3000 - 1000 > 500, so the stop branch runs.
     */
    public long lastDownTime = 0;
    /**
     * Icon id read from XML; -1 or 0 means none, and resetTheImageResource then clears the
     * drawable instead.
     */
    public int defaultImageResourceId = 0;
    /**
     * Set by an ACTION_DOWN in mode 1 and handed to stopRecording, but only when the stop happens
     * in mode 1.
     */
    public boolean shouldShowPopup = false;
    /**
     * While false, every event except ACTION_DOWN is swallowed; a DOWN re-runs isRecordAllowed and
     * clears the block if it passes.
     */
    public boolean canRecord = true;
    /**
     * When false, every event is consumed after the canRecord step, so neither detector nor the
     * state machine sees it.
     */
    public boolean recordEnabled = true;
    public CanRecordCallback canRecordCallback;
    public View.OnLongClickListener onLongClickRecordListener;

    @SuppressWarnings("FieldCanBeLocal")
    public final GestureDetector pressGestureDetector;
    @SuppressWarnings("FieldCanBeLocal")
    public final GestureDetector clickGestureDetector;

    public RecordButton(Context context) {
        super(context);
        // Each constructor builds both detectors before initView, because initView registers this
        // as the touch listener that feeds them.
        pressGestureDetector = new GestureDetector(getContext(), new PressGestureListener(this));
        clickGestureDetector = new GestureDetector(getContext(), new ClickGestureListener(this));
        initView(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressGestureDetector = new GestureDetector(getContext(), new PressGestureListener(this));
        clickGestureDetector = new GestureDetector(getContext(), new ClickGestureListener(this));
        initView(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pressGestureDetector = new GestureDetector(getContext(), new PressGestureListener(this));
        clickGestureDetector = new GestureDetector(getContext(), new ClickGestureListener(this));
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        STWLoggerHelper.LOGGER.i(Pair.create( RecordButton.class.getSimpleName(),
                "initView"), "CUSTOM_VIEW", " init Record button View");
        // Inflated with no root and added by hand, so the child gets addView's default layout
        // params.
        View view = inflate(context, R.layout.record_button, null);
        addView(view);
        rippleBackground = findViewById(R.id.rippleBackground);
        imageView = findViewById(R.id.ivMicrophone);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ICON_ATTRS);
            // Index 0 of ICON_ATTRS holds the icon; -1 is returned when the attribute is absent,
            // so only positive ids are applied.
            int resourceId = a.getResourceId(0, -1);

            defaultImageResourceId = resourceId;

            if (defaultImageResourceId > 0)
                setTheImageResource(defaultImageResourceId);

            // The TypedArray is recycled once the id is read, because it is pooled by the
            // framework.
            a.recycle();
        }
        // Created after the child views are found, and given this button.
        recordHandler = new RecordStateHandler(this);
        setOnTouchListener(this);
        setOnLongClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Check if record is allowed making sure that :
     * there is no live call, call in progress or ptt talking
     */
    public final boolean isRecordAllowed() {
        boolean isAlreadyInCall = STWCallManager.getInstance().containsLiveCalls() || STWCallManager.getInstance().containsConferenceCalls();
        boolean isAlreadyInVideoCall = STWCallManager.getInstance().containsLiveVideoCalls();

        // Calls with status 2 count as ongoing unless their current call type is 3; any left over
        // make isInCall true.
        List<STWVCall> onGoingCalls = STWCallManager.getInstance().getAllCallsWithStatus(2);
        ArrayList<STWVCall> actualCalls = new ArrayList<>();

        for (int i = 0; i < onGoingCalls.size(); i++) {
            if (onGoingCalls.get(i).getCurrentCallType() != 3) {
                actualCalls.add(onGoingCalls.get(i));
            }
        }

        boolean isInCall = actualCalls.size() > 0;
        // The permission only decides the result on the allowed branch, so a missing permission
        // returns false without a toast.
        boolean access = PermissionUtil.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO);

        // check if ptt call is on going
        List<STWPTTCall> onGoingPTTCalls;
        onGoingPTTCalls = STWCallManager.getInstance().getAllPTTCalls();
        List<STWPTTCall> onGoingChannelPTTCalls;
        onGoingChannelPTTCalls = STWCallManager.getInstance().getAllChannelCalls();
        ArrayList<STWPTTCall> combinedList = new ArrayList<>();
        // Either PTT list may be null and is then skipped; one talking call from either list is
        // enough.
        if (onGoingPTTCalls != null)
            combinedList.addAll(onGoingPTTCalls);
        if (onGoingChannelPTTCalls != null)
            combinedList.addAll(onGoingChannelPTTCalls);

        boolean isPTTTalking = false;
        for (STWPTTCall onGoingPTTCall : combinedList) {
            if (onGoingPTTCall.isPocTalking()) {
                isPTTTalking = true;
                break;
            }
        }

        // check ongoing cellular call
        boolean existCellular = STWCallManager.getInstance().existOngoingCellularCall();

        // check ongoing Jitsi call
        boolean existJitsiCall = false;

        // Jitsi Meeting feature flag
        if (LogHelper.readBoolean(2131034182)) {
            existJitsiCall = JitsiMeetManager.getInstance().existOngoingConferenceCall();
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create( "JitsiRepoImpl",
                    "existOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
        }

        // check ongoing outgoing ambient listening
        boolean ambientCall = !STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().isEmpty();

        // check if other voip call application is recording Audio
        boolean isOtherVoipCallApplicationRecordingAudio = VoipMainManager.INSTANCE.existOtherVoipCallApplicationsRecording();


        // Any busy flag refuses the recording. Another app's recording blocks only when this app's
        // attachment manager is not itself recording audio.
        if ((isAlreadyInCall || isAlreadyInVideoCall || isInCall || isPTTTalking || existCellular || existJitsiCall || ambientCall) ||
                (isOtherVoipCallApplicationRecordingAudio && !STWAttachmentManager.getInstance().isRecordingAudio())) {

            // An outgoing ambient-listening session is refused silently in the log; every other
            // busy case also shows a long toast.
            if (ambientCall) {
                STWLoggerHelper.LOGGER.i(Pair.create( RecordButton.class.getSimpleName(),
                        "isRecordAllowed"), "VOIP", "You can't record because you already have an outgoing ambient listening session.");
            } else {
                Toast.makeText(getContext(), R.string.record_button_already_in_call, Toast.LENGTH_LONG).show();
                STWLoggerHelper.LOGGER.i(Pair.create( RecordButton.class.getSimpleName(),
                        "isRecordAllowed"), "CUSTOM_VIEW", "record_button_already_in_call");
            }
            return false;
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create( RecordButton.class.getSimpleName(),
                    "isRecordAllowed"), "VOIP", "isRecordAllowed = " + (access && !isAlreadyInCall && !isAlreadyInVideoCall && !isInCall && !isPTTTalking && !existCellular && !ambientCall && !existJitsiCall));
            // Here every busy flag is false, so the returned value comes down to the audio
            // permission.
            return (access && !isAlreadyInCall && !isAlreadyInVideoCall && !isInCall && !isPTTTalking && !existCellular && !ambientCall && !existJitsiCall);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // A blocked button ignores everything but the DOWN that may unblock it.
        if (!canRecord && event.getAction() != MotionEvent.ACTION_DOWN)
            return true;

        if (!canRecord && isRecordAllowed())
            canRecord = true;

        if (!recordEnabled)
            return true;

        /*for GestureDetector*/
        if (pressGestureDetector.onTouchEvent(event))
            return true;

        if(clickGestureDetector.onTouchEvent(event))
            return true;

        // The return value mirrors isListenForRecord, so with listening off the events are left
        // unconsumed.
        if (this.isListenForRecord) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (userMode == 2) {
                        int motionEvent = MotionEvent.ACTION_MOVE;
                        // The event is copied because the framework may reuse the original after
                        // dispatch; the posted task recycles the copy once handleMove is done.
                        MotionEvent moveEvent = MotionEvent.obtain(event);
                        post(() -> {
                            recordView.handleMove(moveEvent);
                            moveEvent.recycle();
                        });
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // Orientation is unlocked on release only when auto-rotate is on in system
                    // settings.
                    if (CommonUtil.isAutoRotateEnabled(getContext())) {
                        STWLoggerHelper.LOGGER.d(Pair.create( RecordButton.class.getSimpleName(),
                                "onTouch"), "VOIP|VOIP_Channel", "SCREEN_ORIENTATION_UNLOCKED");
                        CommonUtil.unlockScreenOrientation(MainApplication.getInstance().getCurrentActivity());
                    }
                    // The state handler is stopped on every release, before any branch is chosen.
                    recordHandler.stop();
                    // A quick tap in mode 1 while a record exists ends that record: e.g. down at
                    // 5000, up at 5200, timeout 500 gives 200 < 500. The callback fires, the views
                    // hide, the record flag is cleared and the mode returns to 0.
                    if (recordView.hasRecord && 1 == userMode && (event.getEventTime() - downTime < longPressTimeout)) {
                        if (toggleModeCallback != null)
                            toggleModeCallback.onTriggered();

                        recordView.hideViews(true);
                        recordView.setHasRecord(false);
                        shouldShowPopup = false;
                        resetTheImageResource();
                        userMode = 0;

                        return true;
                    }
                    // Stops recording in mode 2, or in mode 1 when the time since the starting
                    // press exceeds the timeout.
                    if (2 == userMode || (1 == userMode && (event.getEventTime() - lastDownTime > longPressTimeout))) {
                        if (!recordView.hasRecord) {
                            // A quick tap in mode 1 stops with false and restores the icon at
                            // once; any other stop passes the popup flag.
                            if (1 == userMode && (event.getEventTime() - downTime < longPressTimeout)) {
                                recordView.stopRecording(false);
                                resetTheImageResource();
                                downTime = 0;
                            } else {
                                recordView.stopRecording(1 == userMode && shouldShowPopup);
                            }
                            // The ripple is kept when stopRecording left a record behind.
                            if (!recordView.hasRecord)
                                stopRippleAnimation();

                            userMode = 0;
                        }
                        lastDownTime = 0;
                    } else if (recordView.startRecorded)
                    {
                        userMode = 1;
                        if (recordView.okSendOptionEnabled)
                            setTheImageResource(R.drawable.ic_send_black_24dp);
                        else
                            setTheImageResource(R.drawable.ic_done);

                        // CENTER_INSIDE for the swapped icon; resetTheImageResource puts FIT_XY
                        // back.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        recordView.setTopSlideLayoutVisibility(false);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    downTime = event.getDownTime();
                    if (!recordView.hasRecord) {
                        // A recording starts only from mode 0 with no record. recordView receives
                        // this button before startRecord, and ToggleResetRunnable is queued 200 ms
                        // later on this view.
                        if (userMode == 0) {
                            lastDownTime = event.getDownTime();
                            shouldShowPopup = false;

                            recordView.showViews();
                            recordView.recordButton = RecordButton.this;
                            recordView.startRecord(event);
                            postDelayed(new ToggleResetRunnable(this), 200L);
                        } else if (1 == userMode)
                            shouldShowPopup = true;
                    }

                    break;
            }
        }

        return this.isListenForRecord;
    }

    @Override
    public final boolean onLongClick(View view) {
        // With no listener the long click is not consumed.
        return onLongClickRecordListener != null && onLongClickRecordListener.onLongClick(view);
    }


    public final void resetTheImageResource() {
        STWLoggerHelper.LOGGER.d(Pair.create( RecordButton.class.getSimpleName(),
                "resetTheImageResource"), "CUSTOM_VIEW", "Reset the image resource to it's initial drawable");
        // Falls back to an empty image when no XML icon was given.
        if (defaultImageResourceId > 0)
            setTheImageResource(defaultImageResourceId);
        else
            imageView.setImageDrawable(null);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void setTheImageResource(int resource) {
        // The drawable is looked up through DrawableLoader for this view's context, then set on
        // the microphone image.
        Drawable drawable = DrawableLoader.getDrawable(getContext(), resource);
        imageView.setImageDrawable(drawable);

    }

    /**
     * Walks up the ancestors, turning off child and padding clipping so the ripple can draw past
     * its bounds. A view whose parent is null returns before changes, so the topmost view is left
     * alone.
     */
    public void setClip(View parent) {
        if (parent.getParent() == null) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) parent;
            view.setClipChildren(false);
            view.setClipToPadding(false);
        }
        if (parent.getParent() instanceof View) {
            setClip((View) parent.getParent());
        }
    }

    @Override
    public final void onAttachedToWindow() {
        // Run on attach, when the ancestor chain exists, for both the ripple and the icon.
        super.onAttachedToWindow();
        setClip(rippleBackground);
        setClip(imageView);
    }


    public final void stopRippleAnimation() {
        // Null-guarded, so it can run before the ripple view is found.
        if (rippleBackground != null)
            rippleBackground.stopRippleAnimation();
    }

    /**
     * Returns the button to its idle look once a recorded clip is handed on for sending: the
     * ripple stops and the initial icon comes back, as when a finished recording is released.
     */
    public final void release() {
        stopRippleAnimation();
        resetTheImageResource();
    }


    //region getters/Setters
    public void setListenForRecord(boolean listenForRecord) {
        // When false, onTouch skips the state machine and returns false.
        this.isListenForRecord = listenForRecord;
    }

    public int getUserMode() {
        return userMode;
    }

    public void setUserMode(int userMode) {
        this.userMode = userMode;
    }

    public void setToggleModeCallback(ToggleModeCallback toggleModeListener) {
        this.toggleModeCallback = toggleModeListener;
    }

    public void setShouldShowPopup(boolean shouldShowPopup) {
        this.shouldShowPopup = shouldShowPopup;
    }

    public RippleBackground getRippleBackground() {
        return rippleBackground;
    }

    public void setRecordView(RecordView recordView) {
        // Must be set before touches reach the state machine.
        this.recordView = recordView;
    }

    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public void setCanRecordListener(CanRecordCallback canRecordListener) {
        this.canRecordCallback = canRecordListener;
    }

    public CanRecordCallback getCanRecordCallback() {
        return canRecordCallback;
    }

    //endregion

    public void setOnLongClickRecordListener(View.OnLongClickListener onLongClickRecordListener) {
        this.onLongClickRecordListener = onLongClickRecordListener;
    }

    public View.OnLongClickListener getOnLongClickRecordClickListener() {
        return onLongClickRecordListener;
    }

    public int getRequiredMode() {
        // Always 0, the idle mode.
        return 0;
    }

    @Override
    public final void onClick(View v) {
        // Acts only when the audio permission is missing; with it granted, a click does nothing
        // here.
        if (!PermissionUtil.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial, so the app's own dialog is shown then. Otherwise the
            // system request runs with request code 0.
            if (!MainApplication.getInstance().getCurrentActivity().shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                STWLoggerHelper.LOGGER.d(Pair.create( RecordButton.class.getSimpleName(),
                        "onRequestPermissionsResult"), "MESSAGE",
                        "Show location permission dialog");

                PermissionUtil.showRequestPermissionDialog(MainApplication.getInstance().getCurrentActivity(),
                        new String[]{getContext().getString(R.string.permission_audio)},
                        0, null);
            } else
                PermissionUtil.requestPermissions(MainApplication.getInstance().getCurrentActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

}
