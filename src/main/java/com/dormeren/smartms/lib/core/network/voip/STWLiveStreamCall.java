/*
 * Runs a live video streaming session on top of AbstractVoipCall: it reacts to stack callbacks for
 * session start, participant changes, reconnection and stop. It chooses the capture camera and the
 * feedback orientation, keeps the stored session row in VoipSessionProvider up to date, and
 * reports each change both to app.call5.CallManager listeners and as events dispatched through
 * app.voip2.CallManager. The handlers share the inherited status, mIsOutgoing, mIsFrontCamera and
 * mCallTimerManager state. startSession picks the camera before it hands over to the superclass,
 * and handleOutgoingSessionStarted checks the camera again once the session is up.
 */
package com.dormeren.smartms.lib.core.network.voip;

import kotlinx.coroutines.Job;
import app.config6.ConfigFlags;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents;
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantLeftEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.Video;
import com.dormeren.smartms.voip.call.Parameters;
import com.dormeren.smartms.voip.call.Participant;
import com.dormeren.smartms.voip.video.capture.Feed;

import app.media.AudioHelper;
import app.media.CommonUtil;
import app.media.Constants;
import app.util.StringUtils;
import app.media.TaskType;
import app.media.WakeLockManager;
import app.eventbus.MessageEventBusService;
import app.eventbus.MessageEvent;
import v4.AudioDeviceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class STWLiveStreamCall extends AbstractVoipCall {

	private static final String CLASS_NAME = "STWLiveStreamCall";

	/**
	 * Starts at 1 and is only read and written through getCallerVideoCaptureSource and
	 * setVideoCaptureSource in this class.
	 */
	private int mVideoCaptureSource = 1;
	private String mVideoStreamingForwardedFrom;
	private String mVideoStreamingForwardedName;

	/**
	 * Holds the feed built by the last startStreamWithouSurface call; each call replaces it.
	 */
	Feed currentFeed = null;

	/**
	 * Forwards its arguments to the superclass, but always passes false for the flag between
	 * sessionDuration and isPhoneCall instead of taking it from the caller.
	 */
	public STWLiveStreamCall(Context c, Call call, boolean outgoing, Parameters param, String currentLocalSessionId,
			PhoneItem adressForfeedback, double sessionDuration, boolean isPhoneCall, 
			int numberOfReconnection, double delayBetweenReconnection, String currentSessionId) {
		super(c, call, outgoing, param, currentLocalSessionId, adressForfeedback, sessionDuration, false, isPhoneCall, numberOfReconnection, delayBetweenReconnection, currentSessionId);
	}

	public STWLiveStreamCall(Context c, Call call, boolean outgoing, Parameters param, Integer initialStatus,
			VoipParticipant callerParticipant, Map<Participant.State, List<VoipParticipant>> participantsByState,
			boolean isPhoneCall, Integer callType) {
		super(c, call, outgoing, param, initialStatus, callerParticipant, participantsByState, isPhoneCall, callType);
	}

	
	/**
	 * Calls checkCameraId first, so the camera is settled before anything else runs. For a
	 * dispatcher session it starts the timer only when there is no timer yet or the current one is
	 * inactive, so a repeated start neither restarts the timer nor records a new start time.
	 */
	@Override
	public void handleOutgoingSessionStarted() {
		checkCameraId();
		String sessionStartedTime = "";
		// a dispatcher session starts its call timer as soon as the session is started
		if (isDispatcherSession()) {
			Job callTimer = mCallTimerManager.getCallTimer();
			if (callTimer == null || !callTimer.isActive()) {
				changeStackStatus(3, true);
				sessionStartedTime = String.valueOf(System.currentTimeMillis());
				mCallTimerManager.start();
			}
		}

		// --
		// update the stored session data
		// --
		VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(getLocalID());
		// If no row exists for the local id, nothing is persisted; the timer and status changes
		// above still stand.
		if (voipSessionItem != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("session_id", getSessionID());
			// start_call_time is written only when the dispatcher branch set it; otherwise only
			// session_id is updated, e.g. a non-dispatcher session keeps whatever start time the
			// row already had.
			if (!StringUtils.isBlank(sessionStartedTime))
				contentValues.put("start_call_time", sessionStartedTime);
			VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, contentValues);
		}
	}

	@Override
	public void handleIncomingSessionStarted() {
		// ignore
	}

	@Override
	public void handleSessionTransferFailed() {
		// ignore
	}

	@Override
	public void handleEventFirstParticipantReached(String participantsURIs, int nbParticipant, Participant.State state) {
		Logger.d(new Pair<>(CLASS_NAME, "handleEventFirstParticipantReached"),
				"VOIP|VOIP_STACK", "FirstParticipantReached");
	}

	@Override
	public void handleEventParticipantJoined(String numberOfParticipantJoined,  int nbParticipants, Participant.State previousParticipanState, Participant.State newParticipantState) {
		Logger.d(new Pair<>(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", 
				" ParticipantJoined with previousParticipanState = " + previousParticipanState + " and newParticipantState = " + newParticipantState);
		// The first join moves the session into the in-call state: it starts the timer, records
		// the start time, sets stack status 3 and notifies both managers. The status check keeps
		// later joins from repeating this once status is 3.
		if (status != 3) {	
				mCallTimerManager.start();
				updateCallStartTime();
				changeStackStatus(3, true);
				app.call5.CallManager.getInstance().notifySessionInCall(this);
				app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_incall", getSessionIdentifier()));
		}
		// A null number still triggers the in-call transition above, but no participant-joined
		// notifications are sent.
		if (numberOfParticipantJoined == null) {
			Logger.d(new Pair<>(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", " participantUpdated is null  ");
			return;
		}
		app.call5.CallManager.getInstance().notifyParticipantJoined(this, numberOfParticipantJoined, nbParticipants);
		app.call5.CallManager.getInstance().notifySessionParticipantJoined(this, numberOfParticipantJoined, nbParticipants);
		app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_joined", getSessionIdentifier(), 
				new VoipParticipant(numberOfParticipantJoined, null, null, null, null, null, nbParticipants)));
	}

	@Override
	public void handleEventParticipantLeft(String numberOfLeftParticipant, int nbParticipants, Participant.State previousParticipanState, Participant.State newParticipantState) {
		Logger.d(new Pair<>(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_STACK", " new participant state " + newParticipantState);
		// on a receiver session, end the session when the caller left (unless reconnecting)
		if (!mIsOutgoing) {
			if (getCallerPhoneItem() != null && numberOfLeftParticipant.equals(getCallerPhoneItem().getInternationalNumber())) {
				if (newParticipantState != Participant.State.RECONNECTING) {
					endSession();
					return;
				}
			}
		}
		// Ends the session when it has no other participants and the policy in
		// needStopSessionWhenNoMoreParticipant allows it. Otherwise the departure is reported with
		// the remaining participant count.
		if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant()) {
			endSession();
		} else {
			app.call5.CallManager.getInstance().notifyParticipantLeft(this, numberOfLeftParticipant, nbParticipants);
			app.call5.CallManager.getInstance().notifySessionParticipantLeft(this, numberOfLeftParticipant, nbParticipants);
			app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_left", getSessionIdentifier(), 
					new VoipParticipant(numberOfLeftParticipant, null, null, null, null, null, nbParticipants)));
		}
	}

	@Override
	public void handleEventParticipantRefused(String numberOfRefusedParticipant, int totalNbRefused, Participant.State refusualState) {
		// Refusals are only handled for outgoing sessions; on a receiving session this method does
		// nothing.
		if (mIsOutgoing) {
			if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant()) {

				// -----------------------------
				// choose the end call status from the participants' answers:
				// hung up => 9, declined => 3, busy => 4, no answer => 2, otherwise => 9
				// -----------------------------

				VoipParticipantList voipParticipantList = getVoipParticipantList();

				ArrayList<PhoneItem> voipDeclinedParticipant = voipParticipantList.getVoipDeclinedParticipant();
				ArrayList<PhoneItem> voipBusyParticipant = voipParticipantList.getVoipBusyParticipant();
				ArrayList<PhoneItem> voipParicipantHungup = voipParticipantList.getVoipParicipantHungup();
				ArrayList<PhoneItem> voipUnansweringParticipant = voipParticipantList.getVoipUnansweringParticipant();

				int endCallStatusBeforeBreak;
				
				// Hungup participant
				if(voipParicipantHungup.size() > 0)
				{
					endCallStatusBeforeBreak = 9;
				}else if (voipDeclinedParticipant.size() > 0) {
					endCallStatusBeforeBreak = 3;
				} else if (voipBusyParticipant.size() > 0) {
					endCallStatusBeforeBreak = 4;
				} else if (voipUnansweringParticipant.size() > 0) {
					endCallStatusBeforeBreak = 2;
				} else {
					endCallStatusBeforeBreak = 9;
				}

				VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance()
						.getVoipSessionByLocalId(getLocalID());
				ContentValues contentValues = new ContentValues();
				// The chosen status is stored before the stop. Because updateEndCallStatus only
				// writes while the stored status is -1, a later call to it leaves this value in
				// place.
				contentValues.put("end_call_status", endCallStatusBeforeBreak);
				VoipSessionProvider.getInstance()
						.updateVoipSession(mContext, voipSessionItem, contentValues);
				stopSessionWithDatabaseReason(endCallStatusBeforeBreak, false);
			} else {
				// Turns the refusal state into the integer code that both managers and the
				// ParticipantLeftEvent receive.
				int participantState = ParticipantStateCode.fromState(refusualState).code;

				app.call5.CallManager.getInstance().notifyParticipantRefused(this, numberOfRefusedParticipant, participantState, totalNbRefused);
				app.call5.CallManager.getInstance().notifySessionParticipantRefused(this, numberOfRefusedParticipant, participantState, totalNbRefused);
				app.voip2.CallManager.INSTANCE.dispatch(new ParticipantLeftEvent("voip.voipParticipant.state_refused", getSessionIdentifier(), 
						new VoipParticipant(numberOfRefusedParticipant, null, null, null, null, null, totalNbRefused), participantState));
			}
		} 
	}

	@Override
	public void handleEventParticipantTransfer(int statusCode) {
		Logger.w(new Pair<>(CLASS_NAME, "handleEventParticipantTransfer"), 
				"VOIP|VOIP_Walkie_Talkie", "Call Transfer feature is not available yet in Live Stream session ");
	}

	@Override
	public void handleEventParticipantReached(String number, int nbParticipant, Participant.State state) {
		Logger.d(new Pair<>(CLASS_NAME, "handleEventParticipantReached"), 
				"VOIP|VOIP_STACK", "ParticipantReached");
		app.call5.CallManager.getInstance().notifyParticipantReached(this);
		app.call5.CallManager.getInstance().notifySessionReached(this);
		app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_reached", getSessionIdentifier(), 
				new VoipParticipant(number, null, null, null, null, null, nbParticipant)));
	}

	@Override
	public void handleReconnecting() {
		Logger.i(new Pair<>(CLASS_NAME, "handleReconnecting"), "VOIP|VOIP_Call", "session is reconnecting ");
		// mIsReconnecting makes repeated reconnect callbacks notify only once; this method sets
		// the flag but never clears it.
		if (mIsReconnecting) {
			return;
		}
		// Only logs the configured timeout; it has no effect on behaviour.
		if (getMVoipCall() != null) {
			Logger.i(new Pair<>(CLASS_NAME, "handleReconnecting"), "VOIP|VOIP_Call",
					"reconnecting configured timeout is : " + getMVoipCall().getAutoreconnectionTimeout() + " sec");
		}
		mIsReconnecting = true;
		String sessionIdentifier = getSessionIdentifier();
		MessageEventBusService.getInstance().post(new MessageEvent(118, sessionIdentifier));
		app.call5.CallManager.getInstance().notifySessionReconnecting(this);
		app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_reconnecting", getSessionIdentifier()));
	}

	@Override
	public void handleEventParticipantList() {
		// ignore it
	}

	@Override
	public void handleEventParticipantOnHold(String numberOfParticipantOnHold, int n, Participant.State state) {
		// ignore it
	}

	@Override
	public void handleEventParticipantOnResume(String numberOfParticipantOnResume, int n, Participant.State state) {
		// ignore it
	}

	@Override
	public void handleSessionUpdated(STWVCall call) {
		// ignore it
	}
	
	@Override
	public void refreshSpeaker() {
		// ignore it
	}
	
	@Override
	public void onVoipStackStatusChanged(int oldStatus, int newStatus) {
		// ignore it
	}
	
	@Override
	public void resumeSession() {
		super.resumeSession();
	}

	/**
	 * Used by startSession for outgoing sessions only. A feed camera is left untouched, and an
	 * external camera takes priority. Otherwise it asks for the non-front camera and resets
	 * mIsFrontCamera to false, so each new session starts on that camera. An id of -1 is skipped
	 * and leaves the stack's camera as it was.
	 */
	private void initCamera() {
		if (mIsOutgoing) {
			if (getMVoipCall().getVideoCameraId() == Video.CAMERA_ID_FEED) {
				return;
			}
			boolean existExternalCamera = app.voip2.CallManager.getExternalCameras() != null;
				
				Logger.i(new Pair<>(CLASS_NAME, "initCamera"), "VIDEO_STREAMING", 
						"checkCameraId " + existExternalCamera);
			
			if (existExternalCamera) { // set external camera as the default
										// camera.
				getMVoipCall().setVideoCameraId(app.voip2.CallManager.cameraIdUvc);
				return;
			}
			int videoCameraId = CommonUtil.getCameraId(false);
			if (videoCameraId != -1) {
				Logger.d(new Pair<>(CLASS_NAME, "initCamera"), "VIDEO_STREAMING", 
						"camera id for video streaming " + videoCameraId);
				getMVoipCall().setVideoCameraId(videoCameraId);
				mIsFrontCamera = false;
			}
		}
	}
	
	/**
	 * Same selection as initCamera, except that it asks for the camera matching the current
	 * mIsFrontCamera and does not change the flag. This keeps a choice made with toggleCamera when
	 * the session starts.
	 */
	private void checkCameraId() {
		if (mIsOutgoing) {
			if (getMVoipCall().getVideoCameraId() == Video.CAMERA_ID_FEED) {
				return;
			}
	
			boolean existExternalCamera = app.voip2.CallManager.getExternalCameras() != null;
			
			Logger.i(new Pair<>(CLASS_NAME, "checkCameraId"), "VIDEO_STREAMING", 
					"checkCameraId " + existExternalCamera);
			
			if (existExternalCamera) { // set external camera as the default
										// camera.
				getMVoipCall().setVideoCameraId(app.voip2.CallManager.cameraIdUvc);
				return;
			}
	
			int videoCameraId = CommonUtil.getCameraId(mIsFrontCamera);
			if (videoCameraId != -1) {
				Logger.d(new Pair<>(CLASS_NAME, "initCamera"), 
						"VIDEO_STREAMING", "camera id for video streaming " + videoCameraId);
				getMVoipCall().setVideoCameraId(videoCameraId);
			}
		}
	}


	@Override
	public void startSession() {
		// With no stack call, nothing is set up and super.startSession is not reached; only an
		// error is logged.
		Call voipStack = getMVoipCall();
		if (voipStack != null) {
			initCamera();

			// First check auto-rotation is activated or not.
			if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
				if (ConfigFlags.isTablet) {
					int orientation = 0;
					int displayRotation;

					// An incoming session skips the detection and sends orientation 0.
					if (mIsOutgoing) {
						int screenOrientation = -1;
						WindowManager windowService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
						if (windowService != null) {
							displayRotation = windowService.getDefaultDisplay().getRotation();
							int landscapeDefaultOrientation = mContext.getResources().getConfiguration().orientation;
							// Combines the configuration orientation with the display rotation.
							// For example, a portrait configuration with ROTATION_90 gives reverse
							// portrait, which the switch below maps to 270.
							if (landscapeDefaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
								if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_270) {
									screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
								} else {
									screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
								}
							} else if (landscapeDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
								if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_90) {
									screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
								} else {
									screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
								}
							}
						}

						// With no match, for example when the window service is null or the
						// configuration is neither portrait nor landscape, screenOrientation stays
						// -1 and orientation stays 0.
						switch (screenOrientation) {
							case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
								orientation = 90;
								break;
							case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
								orientation = 0;
								break;
							case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
								orientation = 180;
								break;
							case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
								orientation = 270;
								break;
						}
					}

					getMVoipCall().setVideoFeedbackOrientation(orientation);
				}
			}
			AudioHelper.instance.setNormalAudioMode();
			// register the external camera receiver for video sessions
			if (mParameters != null && MediaType.VIDEO == mParameters.getSessionMedia()) {
				app.voip2.CallManager.registerExternalCameraReceiver();
			}
			super.startSession();
		} else {
			Logger.e(new Pair<>(CLASS_NAME, "startSession"), "VOIP", " voip stack is null");
		}
	}

	/**
	 * Switches between the front and non-front cameras, except while an external camera exists and
	 * is the active one. The flag flips only when a camera id was found, so a failed lookup leaves
	 * both the stack and mIsFrontCamera unchanged. The flashlight is closed when switching to the
	 * front camera.
	 */
	public void toggleCamera() {
		if (getMVoipCall() != null) {
			boolean existExternalCamera = app.voip2.CallManager.getExternalCameras() != null;
			boolean isExternalCameraUsed = getActiveCamera() != null && getActiveCamera().getCameraId() == app.voip2.CallManager.cameraIdUvc;
			
			Logger.i(new Pair<>(CLASS_NAME, "initCamera"), "VIDEO_STREAMING", 
					"existExternalCamera " + existExternalCamera + " isExternalCameraUsed = " + isExternalCameraUsed);
			
			if (existExternalCamera && isExternalCameraUsed) {
				return;
			}
			int videoCameraId = CommonUtil.getCameraId(!mIsFrontCamera);
			if (videoCameraId != -1) {
				Logger.d(new Pair<>(CLASS_NAME, "toggleCamera"), "VIDEO_STREAMING", 
						"camera id for video streaming " + videoCameraId);
				getMVoipCall().setVideoCameraId(videoCameraId);
				mIsFrontCamera = !mIsFrontCamera;
				if (mIsFrontCamera) {
					closeCameraFlashLight();
				}
			}
		}
	}

	/**
	 * Attaches the local camera preview to the view's Display. A null view returns false without
	 * touching the stack; otherwise the stack's result is returned.
	 */
	public boolean setPreviewDisplay(STWSurfaceView display) {
		if (display == null) {
			return false;
		}
		boolean result = getMVoipCall().setVideoFeedbackDisplay(display.getPreviewDisplay());
		Logger.d(new Pair<>(CLASS_NAME, "setPreviewDisplay"),
				"VOIP|VOIP_STACK",
				"result = " + result);
		return result;
	}

	/**
	 * Attaches the remote video to the same Display object that the view exposes for previews; a
	 * null view returns false.
	 */
	public boolean setDisplay(STWSurfaceView display) {
		if (display == null) {
			return false;
		}
		boolean result = getMVoipCall().setVideoRemoteDisplay(display.getPreviewDisplay());
		Logger.d(new Pair<>(CLASS_NAME, "setDisplay"), 
				"VOIP|VOIP_STACK", 
				"result = " + result);

		return result;
	}

	/**
	 * Builds a capture feed that takes a surface as input at the given resolution. The caller's
	 * callback is wrapped in LiveStreamFeedCallback together with this call, and the built feed is
	 * kept in currentFeed.
	 */
	public void startStreamWithouSurface(Size resolution, final FeedCallback callback) {
		currentFeed  = getMVoipCall().getVideoCaptureFeedBuilder().setSourceResolution(resolution).useSurfaceAsInput(true)
				.setCallback(new LiveStreamFeedCallback(this, callback)).build();

	}

	@Override
	public void handleSessionStopped(int stopReason, boolean isRemotelyStopped) {
		// Teardown runs in this order: wake lock release for outgoing sessions, removal from the
		// session manager, camera receiver and audio reset, timer stop, end status write, then the
		// status change and the final notifications.
		Logger.d(new Pair<>(CLASS_NAME, "handleSessionStopped"), "VOIP|VOIP_STACK", "stopReason : " + stopReason);

		if (mIsOutgoing) {
			WakeLockManager.getInstance(mContext).release(TaskType.OutgoingVideoStreamingSession);
		}

		VoipSessionManager.getInstance().removeVoipSession(mContext, this);

		// --
		// unregister external camera receiver always if it the call is
		// video call
		// --
		if (mParameters != null && (MediaType.AUDIOVIDEO == mParameters.getSessionMedia()
				|| MediaType.VIDEO == mParameters.getSessionMedia())) {
			app.voip2.CallManager.unregisterExternalCameraReceiver();
		}

		AudioHelper audioRouter = AudioHelper.instance;
		audioRouter.setNormalAudioMode();
		CallSessionManager.getInstance().refreshSessionStatus();
		audioRouter.notifyVolumeControlStreamChanged();
		mCallTimerManager.stop();

		updateEndCallStatus(stopReason);
		// status is checked before changeStackStatus(4, ...) below, so handleNoNetworkStatus runs
		// for stop reason 8 only when status is not already 4.
		if (status != 4) {
			if (stopReason == 8) {
				handleNoNetworkStatus();
			}
		}
		changeStackStatus(4, mIsOutgoing);
		// To Avoid null pointer exception
		VoipSessionItem vocallog = VoipSessionProvider.getInstance().getVoipSessionByLocalId(mParameters.getLocalId());
		if (vocallog == null) {
			Logger.w(new Pair<>(CLASS_NAME, "handleSessionStopped"), "VOIP", " voipSessionItem is null");
			return;
		}
		app.call5.CallManager.getInstance().notifySessionStopped(vocallog);

		// The dispatched status is whatever the row now holds: the status just written by
		// updateEndCallStatus, or an earlier value it left in place.
		int callStatusTemplate = vocallog.getEndCallStatus();
		
		app.voip2.CallManager.INSTANCE.dispatch(new SessionStoppedEvent(getSessionIdentifier(), callStatusTemplate, getCurrentCallType()));
	}

	@Override
	public void updateEndCallStatus(int status) {
		Logger.d(new Pair<>(CLASS_NAME, "updateEndCallStatus"), "VOIP|VOIP_STACK", 
				" end call status " + status);
		String currentLocalSessionId = getLocalID();

		if (StringUtils.isBlank(currentLocalSessionId)) {
			Logger.d(new Pair<>(CLASS_NAME, "updateEndCallStatus"), "VOIP", " currentLocalSessionId is null");
			return;
		}

		VoipSessionItem vocallog = VoipSessionProvider.getInstance().getVoipSessionByLocalId(currentLocalSessionId);

		if (vocallog != null && vocallog.getEndCallStatus() == -1) {
			ContentValues contentValues = new ContentValues();
			String currentSystemTimeMillisString = String.valueOf(System.currentTimeMillis());
			String callStartTime = vocallog.getStartCallTime();
			String callEndTime = vocallog.getEndCallTime();

			// The end time is stamped only for a session that has a start time and no end time
			// yet. For example, a start of "12345" with an end of "0" gets the current millis,
			// while a start of "0" leaves the end time unset.
			if (!StringUtils.isBlank(callStartTime) && !callStartTime.equals("0") && (StringUtils.isBlank(callEndTime) || callEndTime.equals("0"))) {
				contentValues.put("end_call_time", currentSystemTimeMillisString);
			}

			contentValues.put("end_call_status", status);
			VoipSessionProvider.getInstance().updateVoipSession(mContext, vocallog, contentValues);
		}
	}

	public int getCallerVideoCaptureSource() {
		return mVideoCaptureSource;
	}

	public void setVideoCaptureSource(int source) {
		mVideoCaptureSource = source;
	}
	
	/**
	 * Implemented by callers of startStreamWithouSurface; its two onStartFeed overloads deliver
	 * the feed with either a Surface or a Size.
	 */
	public interface FeedCallback {
		void onStartFeed(Feed feed, Surface surface);
		void onStartFeed(Feed feed, Size size);
		void onEndFeed();
	}

	/**
	 * Any status other than 1 or 4 counts as streaming; for example, 3 returns true.
	 */
	public boolean isStreaming() {
		return status != 1 && status != 4;
	}

	public String getVideoStreamingForwardedFrom() {
		return mVideoStreamingForwardedFrom;
	}

	public void setVideoStreamingForwardedFrom(String videoStreamingForwardedFrom) {
		mVideoStreamingForwardedFrom = videoStreamingForwardedFrom;
	}


	public String getVideoStreamingForwardedName() {
		return mVideoStreamingForwardedName;
	}

	public void setVideoStreamingForwardedName(String videoStreamingForwardedName) {
		mVideoStreamingForwardedName = videoStreamingForwardedName;
	}

	/**
	 * Only an outgoing stream counts viewers, as the sum of attending, on-hold and reconnecting
	 * participants. For example, 2 + 1 + 0 gives 3; a receiving session returns 0.
	 */
	public int getStreamingViewerCount() {
		if (mIsOutgoing) {
			return getCountParticipantByState(Participant.State.ATTENDING)
					+ getCountParticipantByState(Participant.State.ATTENDING_ONHOLD)
					+ getCountParticipantByState(Participant.State.RECONNECTING);
		}
		return 0;
	}


	@Override
	public boolean needStopSessionWhenNoMoreParticipant() {
		// A dispatcher session never stops just because no participants remain.
		if (isDispatcherSession()) {
			Logger.d(new Pair<>(CLASS_NAME, "needStopSessionWhenNoMoreParticipant"), "VOIP|VOIP_STACK", 
					"isDispatcherSession == true :needStopSessionWhenNoMoreParticipant = false");
			return false;
		} else {
			Logger.d(new Pair<>(CLASS_NAME, "needStopSessionWhenNoMoreParticipant"), "VOIP|VOIP_STACK",
					"isDispatcherSession == false : needStopSessionWhenNoMoreParticipant = true");
			// A pending stop-call timer (the same static that STWFreeCall and STWPTTCall test) keeps
			// this one alive even when it has no other participants: the timer stops it when its
			// grace period ends.
			return AudioDeviceConfig.getStopCallTimer() == null;
		}
	}

	/**
	 * True only when parameters exist and their destination is blank; null parameters return
	 * false.
	 */
	public boolean isDispatcherSession() {
		if (mParameters != null && StringUtils.isBlank(mParameters.getTo())) {
			Logger.d(new Pair<>(CLASS_NAME, "isDispatcherSession"), 
					"VIDEO_STREAMING", "streaming video to dispatchers");
			return true;
		}
		return false;
	}
}
