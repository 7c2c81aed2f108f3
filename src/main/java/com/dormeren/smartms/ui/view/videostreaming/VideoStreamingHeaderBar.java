/*
 * Renders a header bar for a live video stream session. On construction it takes the first
 * qualifying live-stream call from the call manager, registers session and participant listeners
 * for that call's session id, and draws a title, icon, progress bar or dots, and viewer count for
 * the call's state. Later state changes go through updateStreamingState; scheduleNextState can
 * also post a delayed task on a main-thread handler that carries this bar, the call and a next
 * state. While the bar is visible it receives the call's timer ticks. Once it is hidden or
 * detached, it drops the timer listener and unregisters from session events, which clears the
 * session id. Visibility changes and detaching also decide whether a session notification is shown
 * or cancelled, based on whether the app is in the foreground.
 */
package com.dormeren.smartms.ui.view.videostreaming;

import app.util.CommonUtil;
import app.util.UiHelpers;

import androidx.core.graphics.Insets;

import app.tasks.StateDelayedTask;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.voip.ui.fragment.VoipSessionContactsDetailDialogFragmentKt;

import app.contact.listeners.ViewClickDispatcher;

import app.main.MainManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.debug.ValueMappers;

import app.call.notification.VoipNotificationManager;

import text.StringFormatter;

import videostreaming2.HeaderBarSessionListener;
import videostreaming2.HeaderBarParticipantListener;
import videostreaming2.StopCallClickListener;
import videostreaming2.LiveStreamClickListener;
import videostreaming2.VideoStreamingVisibilityListener;

public class VideoStreamingHeaderBar extends LinearLayout implements VoIPTimerObserver {
    public final Button actionButton;
    public final CustomFontTextView titleText;
    public final ImageView icon;
    public final RelativeLayout container;
    public final ProgressBar progressBar;
    public final CustomFontTextView timerText;
    public final CustomFontTextView viewerCountText;
    public final AnimatedTheeDotsView dotsView;
    /**
     * Id of the session the listeners are registered for. unregisterSession resets it to null, so
     * any lookup by this id after that finds no call.
     */
    public String sessionId;
    /**
     * True only between a registerForSessionEvents call and the matching unregister. It stops the
     * listeners from being unregistered when they were never registered, and makes re-registering
     * for a new id unregister the old one first.
     */
    public boolean sessionRegistered;
    public HeaderBarSessionListener sessionListener;
    public HeaderBarParticipantListener participantListener;
    public final AppCompatImageButton expandButton;
    public VoipSessionContactsDetailDialogFragmentKt viewersDialog;

    /**
     * Main-looper handler holding the pending delayed state task, or null when nothing is pending.
     * Each path that replaces or ends the session cancels its messages first, so a stale task
     * never fires.
     */
    public Handler dismissHandler;

    public void setVideoStreamingVisibilityListener(VideoStreamingVisibilityListener videoStreamingVisibilityListener) {
    }

    public VideoStreamingHeaderBar(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Listeners are built before the layout is inflated but attached only once the child views
     * exist. The final two calls must keep their order: registerSessionEvents creates the listener
     * objects, and initSession then registers those same objects for the found session.
     */
    public VideoStreamingHeaderBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final StopCallClickListener stopCallClickListener = new StopCallClickListener(this);
        final LiveStreamClickListener liveStreamClickListener = new LiveStreamClickListener(this);
        final ViewClickDispatcher clickListenerDispatcher = new ViewClickDispatcher(this, 12);
        View inflate = View.inflate(context, R.layout.vc_video_streaming_header, this);
        this.container = (RelativeLayout) inflate.findViewById(R.id.container);
        this.icon = (ImageView) inflate.findViewById(R.id.icon);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progressBar);
        this.titleText = (CustomFontTextView) inflate.findViewById(R.id.title);
        this.timerText = (CustomFontTextView) inflate.findViewById(R.id.timer);
        this.actionButton = (Button) inflate.findViewById(R.id.action_btn);
        this.expandButton = (AppCompatImageButton) inflate.findViewById(R.id.expandButton);
        this.viewerCountText = (CustomFontTextView) inflate.findViewById(R.id.viewerCount);
        this.viewerCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_viewer_icon, 0, 0, 0);
        this.dotsView = (AnimatedTheeDotsView) inflate.findViewById(R.id.dots_view);
        // Only the left and right system insets are applied, so the bar clears side cutouts or
        // navigation areas without gaining vertical padding.
        Insets systemWindowInset = UiHelpers.getSystemInsets(getContext());
        this.container.setPadding(systemWindowInset.left, 0, systemWindowInset.right, 0);
        this.actionButton.setOnClickListener(stopCallClickListener);
        // Tapping the bar itself and tapping the expand button share one listener instance, so
        // both have the same effect.
        setOnClickListener(liveStreamClickListener);
        this.expandButton.setOnClickListener(liveStreamClickListener);
        this.viewerCountText.setOnClickListener(clickListenerDispatcher);
        registerSessionEvents();
        initSession();
    }

    public VideoStreamingHeaderBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet);
    }

    public VideoStreamingHeaderBar(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this(context, attributeSet);
    }

    /**
     * Creates each listener only if it is absent, so the same instances are reused for every later
     * register and unregister call. Unregistering relies on receiving the very objects that were
     * registered.
     */
    private void registerSessionEvents() {
        if (this.sessionListener == null) {
            this.sessionListener = new HeaderBarSessionListener(this);
        }
        if (this.participantListener == null) {
            this.participantListener = new HeaderBarParticipantListener(this);
        }
    }

    /**
     * Cancels any pending delayed state task before switching sessions, so a transition meant for
     * the old call cannot fire. When already registered, it unregisters first, so the listeners
     * are never registered twice when the id changes.
     */
    private void setSessionId(String sessionId) {
        Handler handler = this.dismissHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.dismissHandler = null;
        }
        this.sessionId = sessionId;
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "registerSessionEvents"), "VIDEO_STREAMING", "register for session events and participants events");
        if (this.sessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, this.sessionListener, this.participantListener, null);
        }
        STWCallManager.getInstance().registerForSessionEvents(null, this.sessionListener, this.participantListener, null, sessionId);
        this.sessionRegistered = true;
    }

    private void setTimerMsg(String message) {
        CustomFontTextView timerText = this.timerText;
        if (timerText != null) {
            timerText.setText(message);
        }
    }

    /**
     * If no call qualifies, or the manager returns null, the bar is hidden and nothing is
     * registered. The session id then stays unset, and later lookups by id find no call.
     */
    public final void initSession() {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initVideoStreamingSession"), "VIDEO_STREAMING", "initVideoStreamingSession");
        List<STWVCall> allLiveVideoStreaming = STWCallManager.getInstance().getAllLiveVideoStreaming();
        STWLiveStreamCall liveStreamCall = null;
        if (allLiveVideoStreaming != null) {
            // Take the first session whose status is neither 1 nor 4
            Iterator<STWVCall> it = allLiveVideoStreaming.iterator();
            while (it.hasNext()) {
                STWVCall call = it.next();
                if (call.getCallStatus() != 1 && call.getCallStatus() != 4) {
                    // The cast assumes every entry in the live video streaming list is a
                    // live-stream call.
                    liveStreamCall = (STWLiveStreamCall) call;
                    break;
                }
            }
        }
        if (liveStreamCall == null) {
            setVisibility(GONE);
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "initVideoStreamingSession"), "VIDEO_STREAMING", "exist videoStreaming session");
        setSessionId(liveStreamCall.getSessionIdentifier());
        initSessionView(liveStreamCall);
    }

    /**
     * Picks a display state from the call. Reconnecting takes precedence over the status value.
     * For status 2, an incoming call shows state 2 with a viewer count of 0. An outgoing
     * dispatcher session shows state 2 and then moves to 3 after the delay. Any other outgoing
     * call shows state 8 with the real viewer count. For statuses other than 2, 3 and 4 the view
     * is left as inflated.
     */
    private void initSessionView(STWLiveStreamCall liveStreamCall) {
        int callStatus = liveStreamCall.getCallStatus();
        boolean isIncomingSession = !liveStreamCall.isSessionOutgoing();
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("VideoStreamingHeaderBar", "initSessionView"), "VIDEO_STREAMING", "callStatus = " + callStatus + " - isIncomingSession = " + isIncomingSession);
        boolean isVideoStreamingForwarded = isVideoStreamingForwarded(liveStreamCall);
        int callerVideoCaptureSource = liveStreamCall.getCallerVideoCaptureSource();
        if (liveStreamCall.isReconnecting()) {
            updateStreamingState(6, liveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
        } else if (callStatus == 2) {
            if (isIncomingSession) {
                updateStreamingState(2, 0, callerVideoCaptureSource, isVideoStreamingForwarded);
            } else if (liveStreamCall.isDispatcherSession()) {
                updateStreamingState(2, 0, callerVideoCaptureSource, isVideoStreamingForwarded);
                scheduleNextState(liveStreamCall, 3);
            } else {
                updateStreamingState(8, liveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
            }
        } else if (callStatus == 3) {
            updateStreamingState(3, liveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
        } else if (callStatus == 4) {
            updateStreamingState(4, liveStreamCall.getStreamingViewerCount(), callerVideoCaptureSource, isVideoStreamingForwarded);
            scheduleNextState(liveStreamCall, 5);
        }
    }

    /**
     * Clears the session id even when nothing was registered. Callers that still need the id, such
     * as the timer lookup, must read it before calling this.
     */
    public final void unregisterSession() {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "unregisterSessionEvents"), "VIDEO_STREAMING", "unregister for session events and participants events");
        if (this.sessionRegistered) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, this.sessionListener, this.participantListener, null);
            this.sessionRegistered = false;
        }
        this.sessionId = null;
    }

    /**
     * Only one delayed transition is pending at a time. Each call discards the previous handler
     * and its messages before posting a new task, which runs 3 seconds later (3000 ms, as the log
     * line prints). For example, scheduling 5 while a pending move to 3 exists means only the move
     * to 5 happens.
     */
    public final void scheduleNextState(STWLiveStreamCall liveStreamCall, int nextState) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("VideoStreamingHeaderBar", "handleNextVideoStreamingState"), "VIDEO_STREAMING", "nextStreamingState : " + ValueMappers.getCallStateName(nextState));
        logger.d(Pair.create("VideoStreamingHeaderBar", "handleNextVideoStreamingState"), "VIDEO_STREAMING", "video Streaming Dismiss Delay value : " + TimeUnit.SECONDS.toMillis(3));
        Handler handler = this.dismissHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.dismissHandler = null;
        }
        Handler handler2 = new Handler(Looper.getMainLooper());
        this.dismissHandler = handler2;
        handler2.postDelayed(new StateDelayedTask(this, liveStreamCall, nextState, 7), TimeUnit.SECONDS.toMillis(3));
    }

    public final void updateStreamingState(int state, int viewerCount, int captureSource, boolean isForwarded) {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("VideoStreamingHeaderBar", "updateVideoStreamingState"), "VIDEO_STREAMING", "streamingState = " + ValueMappers.getCallStateName(state) + " - viewerCount = " + viewerCount + " - isVideoStreamingForwarded = " + isForwarded + "STWVideoCaptureSource = " + captureSource);
        // The switch runs on the value mapped from the state, not on the raw state. A mapped value
        // not listed leaves every view unchanged, but the timer registration and viewer count
        // below still run.
        switch (StringFormatter.formatState(state)) {
            case 0:
                this.dotsView.stopDotsAnimation();
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                this.timerText.setVisibility(GONE);
                this.titleText.setText(R.string.video_streaming_header_bar_stopped);
                break;
            case 1:
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.timerText.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                // Capture sources 1, 2, 4, 5 and 6 choose an accepted title, with a forwarded
                // variant when isForwarded is set. Source 3 always uses the establishing title and
                // ignores isForwarded. Any other source keeps whatever title was shown before. For
                // example, source 3 with isForwarded true shows the establishing-incoming text.
                if (captureSource == 1 || captureSource == 2 || captureSource == 4 || captureSource == 5 || captureSource == 6) {
                    if (isForwarded) {
                        this.titleText.setText(R.string.video_streaming_header_bar_forwarded_accepted_incoming);
                    } else {
                        this.titleText.setText(R.string.video_streaming_header_bar_accepted_incoming);
                    }
                } else if (captureSource == 3) {
                    this.titleText.setText(R.string.video_streaming_header_bar_establishing_incoming);
                }
                this.dotsView.stopDotsAnimation();
                break;
            case 2:
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.timerText.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                if (captureSource == 1 || captureSource == 2 || captureSource == 4 || captureSource == 5 || captureSource == 6) {
                    if (isForwarded) {
                        this.titleText.setText(R.string.video_streaming_header_bar_forwarded_accepted_calling);
                    } else {
                        this.titleText.setText(R.string.video_streaming_header_bar_accepted_calling);
                    }
                } else if (captureSource == 3) {
                    this.titleText.setText(R.string.video_streaming_header_bar_establishing_calling);
                }
                this.dotsView.stopDotsAnimation();
                break;
            // These three mapped values share the in-call titles. Unlike the two cases above, they
            // leave the timer's visibility as it was.
            case 3:
            case 6:
            case 9:
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                if (captureSource == 1 || captureSource == 2 || captureSource == 4 || captureSource == 5 || captureSource == 6) {
                    if (isForwarded) {
                        this.titleText.setText(R.string.video_streaming_header_bar_forwarded_accepted_in_call);
                    } else {
                        this.titleText.setText(R.string.video_streaming_header_bar_accepted_in_call);
                    }
                } else if (captureSource == 3) {
                    this.titleText.setText(R.string.video_streaming_header_bar_establishing_in_call);
                }
                this.dotsView.stopDotsAnimation();
                break;
            case 4:
                // This is the only case that hides the whole bar. The check below then treats the
                // session as over: it drops the timer listener and unregisters the session.
                setVisibility(GONE);
                this.timerText.setText("");
                this.timerText.setVisibility(GONE);
                this.dotsView.stopDotsAnimation();
                break;
            case 5:
                setVisibility(VISIBLE);
                this.icon.setVisibility(GONE);
                this.timerText.setVisibility(GONE);
                this.progressBar.setVisibility(VISIBLE);
                this.titleText.setText(R.string.video_streaming_header_bar_establishing_outgoing);
                // This case and the calling case are the only ones that start the dots animation.
                // Every other case stops it, so the animation never outlives a state change.
                this.dotsView.startDotsAnimation();
                break;
            case 7:
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                this.timerText.setVisibility(GONE);
                this.titleText.setText(R.string.video_streaming_header_bar_calling);
                this.dotsView.startDotsAnimation();
                break;
            case 8:
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                this.timerText.setVisibility(GONE);
                if (isForwarded) {
                    this.titleText.setText(R.string.video_streaming_header_bar_forwarded_incoming_call);
                } else {
                    this.titleText.setText(R.string.video_streaming_header_bar_incoming_call);
                }
                this.dotsView.stopDotsAnimation();
                break;
            case 10:
                setVisibility(VISIBLE);
                this.icon.setVisibility(VISIBLE);
                this.progressBar.setVisibility(GONE);
                this.timerText.setVisibility(GONE);
                if (isForwarded) {
                    this.titleText.setText(R.string.video_streaming_header_bar_forwarded_establishing_outgoing_call);
                } else {
                    this.titleText.setText(R.string.video_streaming_header_bar_establishing_outgoing_call);
                }
                this.dotsView.stopDotsAnimation();
                break;
        }
        // The call is looked up while sessionId is still set. unregisterSession below clears it,
        // and after that the timer listener could no longer be removed. A visible bar registers
        // for timer ticks on every update.
        STWVCall callWithID = STWCallManager.getInstance().getCallWithID(this.sessionId);
        if (getVisibility() == 0) {
            if (callWithID != null) {
                callWithID.registerForVoipCallTimerListener(this);
            }
        } else {
            if (callWithID != null) {
                callWithID.unregisterForVoipCallTimerListener(this);
            }
            unregisterSession();
        }
        // Runs whether the bar ended up visible or hidden, so the viewer count and the viewers
        // dialog always follow the latest count.
        updateViewerCount(viewerCount);
    }

    public String getCurrentSessionId() {
        return this.sessionId;
    }

    /**
     * A positive count is shown as its number; for example, 5 shows "5". An open viewers dialog is
     * then refreshed so its list matches. Zero or a negative count hides the counter and dismisses
     * the dialog if it is showing.
     */
    public final void updateViewerCount(int count) {
        if (count > 0) {
            this.viewerCountText.setText(String.valueOf(count));
            this.viewerCountText.setVisibility(VISIBLE);
            VoipSessionContactsDetailDialogFragmentKt dialog = this.viewersDialog;
            if (dialog != null && dialog.isVisible()) {
                STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "updateVideoStreamingViewerCount"), "VIDEO_STREAMING", "update mStreamingViewersDetailDialogFragment");
                this.viewersDialog.refreshParticipantList();
                return;
            }
            return;
        }
        this.viewerCountText.setVisibility(GONE);
        VoipSessionContactsDetailDialogFragmentKt dialog2 = this.viewersDialog;
        if (dialog2 != null && dialog2.isVisible()) {
            STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "updateVideoStreamingViewerCount"), "VIDEO_STREAMING", "dismiss mStreamingViewersDetailDialogFragment");
            this.viewersDialog.dismiss();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Insets systemWindowInset = UiHelpers.getSystemInsets(getContext());
        this.container.setPadding(systemWindowInset.left, 0, systemWindowInset.right, 0);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!CommonUtil.isApplicationInForeground(getContext())) {
            VoipNotificationManager.getInstance(getContext()).showNotification(this.sessionId, true);
        }
        STWVCall callWithID = STWCallManager.getInstance().getCallWithID(this.sessionId);
        if (callWithID != null) {
            callWithID.unregisterForVoipCallTimerListener(this);
        }
        Handler handler = this.dismissHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.dismissHandler = null;
        }
        unregisterSession();
    }

    @Override
    public final void onCallTimeStart() {
    }

    @Override
    public final void onTick(String time) {
        setTimerMsg(time);
        View targetViewForPosition = MainManager.getInstance().getCameraPreview();
        if (targetViewForPosition != null) {
            this.expandButton.setVisibility(targetViewForPosition.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    @Override
    public final void onCallTimeStop() {
    }

    @Override
    public final void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        if (visibility == 0 && CommonUtil.isApplicationInForeground(getContext())) {
            VoipNotificationManager.getInstance(getContext()).cancelActiveSessionNotification(this.sessionId);
        } else if (!CommonUtil.isApplicationInForeground(getContext())) {
            STWVCall callWithID = STWCallManager.getInstance().getCallWithID(this.sessionId);
            if (callWithID == null || callWithID.getCallStatus() == 4) {
                STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamingHeaderBar", "onVisibilityChanged"), "VIDEO_STREAMING", "Header bar invisible, but session is ended: don't show the notification");
            } else {
                VoipNotificationManager.getInstance(getContext()).showNotification(this.sessionId, true);
            }
        }
    }

    /**
     * Treats the stream as forwarded exactly when the forwarded-from value is non-null and
     * non-empty, and logs a warning each time that is true.
     */
    public static boolean isVideoStreamingForwarded(STWLiveStreamCall liveStreamCall) {
        String videoStreamingForwardedFrom = liveStreamCall.getVideoStreamingForwardedFrom();
        if (videoStreamingForwardedFrom == null || videoStreamingForwardedFrom.isEmpty()) {
            return false;
        }
        STWLoggerHelper.LOGGER.w(Pair.create("VideoStreamingHeaderBar", "displayForwardedName"), "VIDEO_STREAMING", "video Streaming is Forwarded");
        return true;
    }
}
