/*
 * Base screen for VoIP calls: it turns the call id from the launch extras into a live call
 * session, binds the screen's listeners to that session and removes them all when the screen is
 * destroyed. onCreate resolves callId, switching to the other live audio call when one of two is
 * on hold, and finishes when no session is found. It then calls the subclass hooks initViews and
 * updateViewState, then initData, then the permission request, then account registration.
 * initData, which onNewIntent can run again for a different call, registers session, transfer,
 * feature and dispatcher listeners. A registered flag per listener group makes each register step
 * remove the earlier registration first, and lets onDestroy undo only what is active. Events from
 * the main bus are filtered in onMainEventReceived and passed to the subclass through
 * onEventResult.
 */
package com.dormeren.smartms.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountChanged;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.call.CellularCallListener;
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.call.SessionTransferListener;
import com.dormeren.smartms.lib.core.api.call.VoipFeaturesChangedListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWDispatcherStatusListener;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import events.MainEvent;
import app.client.core.geolocation.dispatcher.DispatcherStatusHandler;
import app.call.notification.VoipNotificationManager;
import app.client.core.util.ConferenceCallUtils;
import app.client.core.util.PermissionCallback;
import app.client.core.util.PermissionUtils;
import app.util.PermissionUtil;
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity;
import app.util.CallAudioPlayer;
import app.util.StringUtils;
import preferences.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill the nullable listener fields, and the register calls in initData read them at
 * call time, so a listener assigned after initData is not registered until initData runs again. A
 * field still null at that point is passed to the call manager as null.
 */
public abstract class BaseVoipActivity extends BaseActivity
{
    /**
     * Each flag is true only while its listener group is registered. The register methods check it
     * to unregister first, so a second initData does not register twice. The onDestroy unregister
     * methods check it so that nothing is removed twice.
     */
    public boolean sessionEventsRegistered, videoStreamingRegistered, dispatcherListenerRegistered,
            voipFeatureListenerRegistered;

    /**
     * Registered only by registerCellularCallListener, and only under its four conditions.
     * unregisterCellularCallListener sets the field to null, so later register calls do nothing
     * until a subclass assigns a new listener.
     */
    @Nullable
    public CellularCallListener cellularCallListener;
    /**
     * Added only by registerVideoConferenceListener when the field is non-null, and removed by
     * unregisterVideoConferenceListener; subclasses decide when to call each.
     */
    @Nullable
    public ConferenceCallUtils.VideoConferenceListener videoConferenceListener;

    /**
     * true if activity launched from notification, false otherwise
     */
    public boolean fromNotification, emergencyCall;

    /**
     * Key for every getCallWithID lookup in this class. It comes from the "call_id" extra, may be
     * swapped for the other live audio call by findActiveSessionId, and is then replaced by the
     * session's own identifier.
     */
    @Nullable
    public String callId;

    /**
     * Passed as the state listener to registerForSessionEvents for callId and removed in
     * unregisterSessionEvents.
     */
    @Nullable
    public SessionStateListener sessionStateListener;
    /**
     * Bound to the call id carried by event 2060, not to callId, and tracked by
     * videoStreamingRegistered.
     */
    @Nullable
    public SessionStateListener videoStreamingSessionListener;
    @Nullable
    public SessionParticipantEventListener participantEventListener;
    @Nullable
    public PocFloorControlEventListener pocFloorControlListener;
    @Nullable

    public SessionTransferListener transferListener;

    @Nullable
    public VoipFeaturesChangedListener voipFeaturesListener;

    /**
     * While true, showCallNotification returns at once. Only the non-notification incoming branch
     * of onNewIntent sets it, and it goes back to false only when that session is on hold.
     */
    public boolean shouldHideCallNotification = false;

    /**
     * Registered by registerDispatcherStatusChanged, which initData runs even when no session was
     * found for callId.
     */
    public STWDispatcherStatusListener dispatcherStatusListener = new DispatcherStatusHandler(this);

    /**
     * Settings updates and information changes both lead to onAccountChanged, while profile
     * picture changes are ignored. onCreate registers this listener and onDestroy unregisters it
     * and sets it to null.
     */
    @Nullable
    public STWAccountChanged accountChangedListener = new STWAccountChanged()
    {
        @Override
        public void onProfilePictureChanged()
        {

        }

        @Override
        public void onProfileSettingsUpdated()
        {
            onAccountChanged();
        }

        @Override
        public void onProfileInformationChanged()
        {
            onAccountChanged();
        }
    };

    /**
     * Call order set by this class: getLayoutResId, initViews and updateViewState run in onCreate
     * before initData, and updateViewState runs again on every onResume. onCallReady gets the
     * resolved session from initData, after session events are registered. releaseResources runs
     * in onDestroy and in onNewIntent before the call changes. onEventResult gets the forwarded
     * bus actions, and handleOngoingCallResult gets false after a successful request 1821.
     */
    public abstract void initViews();
    public abstract void updateViewState();
    public abstract void onEventResult(int action, @NonNull Object data);
    public abstract void handleOngoingCallResult(boolean callIsStopped);
    public abstract void updateMuteState(boolean isActive);
    public abstract void onCallReady(@SuppressWarnings("unused") @Nullable STWVCall call);
    public abstract void releaseResources();
    public abstract void onAccountChanged();
    public abstract int getLayoutResId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app.util.CommonUtil.keepActivityAwake(this, false);
        // The layout is set before initViews and before the permission request, so views exist
        // when the subclass looks them up.
        setContentView(getLayoutResId());
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onCreate"), "VOIP",
                "Display BaseVoip Activity");
        // With no extras, callId stays null and the view and data setup below still runs.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            this.fromNotification = bundle.getBoolean("data_notification", false);
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initResolver"), "VOIP", " mIsFromNotification value :" +
                    this.fromNotification);
            this.callId = bundle.getString("call_id");

            this.emergencyCall = bundle.getBoolean("is_emergency_call");
            // finish() only marks the activity for closing, so initViews, initData and the rest of
            // onCreate still run after it.
            if (StringUtils.isEmpty(callId))
            {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initResolver"), "VOIP", "could not handle call without call ID");
                finish();
            } else
            {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initResolver"), "VOIP", "mCallId : " + this.callId);
                // Example: the extra names audio call A, and the live audio calls are [A on hold,
                // B], so findActiveSessionId returns B's id and the session is looked up again
                // under B. If no switch applies, the method returns callId unchanged and the
                // second lookup finds the same session.
                STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(this.callId);
                String activeSessionId = findActiveSessionId(sessionHolder);
                if (!StringUtils.isEmpty(activeSessionId))
                {
                    this.callId = activeSessionId;
                    sessionHolder = STWCallManager.getInstance().getCallWithID(this.callId);
                }
                if (sessionHolder == null)
                {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initResolver"), "VOIP", "could not handle call with null sessionHolder");
                    // The notification is cancelled only when the screen was opened from it; the
                    // session is gone either way, so the activity closes.
                    if (this.fromNotification)
                    {
                        VoipNotificationManager.getInstance(this).cancelActiveSessionNotification(this.callId);
                    }
                    this.finish();
                } else
                {
                    // Stores the session's own identifier, so later lookups, notifications and the
                    // saved temp id all use that form.
                    this.callId = sessionHolder.getSessionIdentifier();
                    emergencyCall = bundle.getBoolean("is_emergency_call", false);
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initResolver"), "VOIP", "mCallId : " + this.callId);
                }
            }
        }

        // init I View related data
        initViews();
        updateViewState();

        // init I Logic related data
        initData();
        // Request Permissions After setContentView Method
        requestNeededPermissions();
        // Registered last, after initData and the permission request; onDestroy removes it.
        STWAccountSettings.getInstance().registerAccountChanged(accountChangedListener);
    }

    /**
     * Checks microphone and phone-state access for every call screen, and camera access only for
     * video screens. The queue holds one resource string for each missing permission. An empty
     * queue returns without asking. A denial stops the current call and its ringtone and closes
     * the screen. Request code 528 is the one onActivityResult handles by running this method
     * again.
     */
    public void requestNeededPermissions()
    {
        List<String> permissionRequestQueue = new ArrayList<>();
        if (!PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO))
        {
            permissionRequestQueue.add(getString(R.string.require_permission_microphone));
        }
        if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE))
        {
            permissionRequestQueue.add(getString(R.string.require_permission_phone));
        }
        // Exact class match, so subclasses of VideoCallActivity are not asked for the camera.
        boolean videoActivity = this.getClass().equals(VideoCallActivity.class);
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA) && videoActivity)
        {
            permissionRequestQueue.add(getString(R.string.require_permission_camera));
        }

        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermissions"), "APPLICATION",
                "Request permissions for marshmallow device");

        if (permissionRequestQueue.isEmpty())
        {
            return;
        }

        for (String permissionRequest : permissionRequestQueue)
        {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "requestNeededPermissions"), "APPLICATION",
                    "Request :" + permissionRequest);
        }
        PermissionUtils.requestPermissions(this, permissionRequestQueue.toArray(
                new String[permissionRequestQueue.size()]),
                528, new PermissionCallback()
                {
                    @Override
                    public void onPermissionGranted()
                    {

                    }

                    @Override
                    public void onPermissionDenied()
                    {
                        BaseVoipActivity.this.cancelIncommingVoipCall();
                        BaseVoipActivity.this.stopRingtone();
                        finish();
                    }
                });
    }

    /**
     * Binds this screen to the session for callId. For a call of type 4 (the type this code casts
     * to STWPTTCall), it decides whether this call may become the active call. It then registers
     * session events, hands the session to onCallReady and registers for feature changes.
     * Dispatcher status is registered even when no session exists. onNewIntent may run this again,
     * and the register methods drop their earlier registrations first.
     */
    public void initData()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initData"), "VOIP", "initData");
        STWVCall sessionHolder = STWCallManager.getInstance().getCallWithID(this.callId);
        if (sessionHolder != null)
        {
            if (sessionHolder.getCurrentCallType() != 4)
            {
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "setTempCallId"), "VOIP",
                        "this is not a PTT session : do not change activeCall and do not save tempCallId");
            } else
            {
                STWVCall currentCall = STWCallManager.getInstance().getActiveCall();
                // The type check comes before the cast in the && chain, so only an active call of
                // type 4 is cast. While that call reports iAmTalking, it stays active and this id
                // is only saved under "temp_active_call_id". onDestroy clears that entry if it
                // still holds this callId.
                if (currentCall != null && (currentCall.getCurrentCallType() == 4) &&
                        (((STWPTTCall) currentCall).iAmTalking()))
                {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "setTempCallId"), "VOIP",
                            "save TempCallId in preference");

                    PreferenceHelper.getPreferences(this).putString("temp_active_call_id", this.callId);
                } else
                {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "setTempCallId"), "VOIP",
                            "update active CallId");
                    STWCallManager.getInstance().setActiveCall(sessionHolder);
                }
            }

            // Listeners are registered before onCallReady, so events raised while the subclass
            // sets up the call reach it.
            this.registerSessionEvents(this.callId);
            this.onCallReady(sessionHolder);
            this.registerCallTransferFeatureChanged();
        }

        this.registerDispatcherStatusChanged();
    }

    /**
     * When two live audio calls exist and one of them is on hold, returns the identifier of the other one;
     * otherwise returns the current call id.
     */
    @Nullable
    public String findActiveSessionId(@Nullable STWVCall currentCall)
    {
        // Only calls of type 1 or 5 are checked, and only the first two entries of the live list
        // are looked at. If both or neither are on hold, or currentCall is null, the method falls
        // back to this.callId, not to currentCall's id. Example: list [X, Y] with Y on hold
        // returns X's identifier.
        if (currentCall != null && (currentCall.getCurrentCallType() ==
                1 || currentCall.getCurrentCallType() == 5))
        {
            List<STWVCall> audioAndCellularCalls = STWCallManager.getInstance().getAllLiveAudioCalls();
            if (audioAndCellularCalls.size() > 1)
            {
                if (audioAndCellularCalls.get(0).isSessionOnHold())
                {
                    return audioAndCellularCalls.get(1).getSessionIdentifier();
                } else if (audioAndCellularCalls.get(1).isSessionOnHold())
                {
                    return audioAndCellularCalls.get(0).getSessionIdentifier();
                }
            }
        }
        return this.callId;
    }

    /**
     * Stops the shared ringtone player only for incoming calls; it does nothing for outgoing calls
     * or when no session matches callId.
     */
    public final void stopRingtone()
    {
        STWVCall voipCall = STWCallManager.getInstance().getCallWithID(this.callId);
        if (voipCall != null && !voipCall.isSessionOutgoing())
        {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "stopMediaPlayerRingtone"), "VOIP",
                    "Stop Media Player Ringtone");
            CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
        }
    }

    /**
     * The unregister call takes no call id and removes these listener objects, so the listeners
     * are moved from the earlier call to the new callId rather than added a second time. The
     * transfer listener follows the same flag.
     */
    public void registerSessionEvents(@NonNull String callId)
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "registerSessionEvents"), "VOIP",
                "register for voip events:");
        if (this.sessionEventsRegistered)
        {
            STWCallManager.getInstance().unregisterForSessionEvents(null, this.sessionStateListener,
                    this.participantEventListener, this.pocFloorControlListener);
            STWCallManager.getInstance().unregisterForTransferringSessionEvents(this.transferListener);
        }
        STWCallManager.getInstance().registerForSessionEvents(null, this.sessionStateListener,
                this.participantEventListener, this.pocFloorControlListener, callId);
        STWCallManager.getInstance().registerForTransferringSessionEvents(this.transferListener, callId);
        this.sessionEventsRegistered = true;
    }

    /**
     * Shows the call notification only when hiding is off, the session exists, its status is not 4
     * and the notification store has no entry for callId yet. The last check keeps repeated
     * resumes from posting duplicates.
     */
    public void showCallNotification(boolean isFromActivityResult)
    {
        if (shouldHideCallNotification)
        {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseVoipActivity", "showNotification"), "VOIP",
                    " can not show voip call notification, because mService is null  - shouldHideCallNotification = " + shouldHideCallNotification);
            return;
        }
        STWVCall sessionHolderNotification = STWCallManager.getInstance().getCallWithID(this.callId);
        if (sessionHolderNotification != null)
        {
            int voipStackStatus = sessionHolderNotification.getCallStatus();
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "showNotification"), "VOIP",
                    "voipStackStatus value : " + voipStackStatus);
            if (voipStackStatus != 4)
            {
                VoipNotificationManager notificationStore = VoipNotificationManager.getInstance(this);
                if (!notificationStore.getActiveNotifications().containsKey(this.callId))
                {
                    VoipNotificationManager.getInstance(this.getApplicationContext()).showNotification(this.callId,
                            isFromActivityResult);
                }
            }
        }
    }

    //**************************************************LIFE CYCLE METHODS*********************************************************************************************************//

    // ############ Activity Flow Methods ############ //
    @Override
    public void onResume()
    {
        // The view is refreshed and the notification check repeated on every resume, not just
        // after onCreate.
        super.onResume();
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onResume"), "VOIP",
                "Base Voip Activity on resume");
        updateViewState();
        this.showCallNotification(false);
    }

    @Override
    public void onPause()
    {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onPause"), "VOIP",
                "Base Voip Activity on pause");
        super.onPause();
    }

    /**
     * With extras from a notification, the screen moves to the call in the new extras. Without the
     * notification flag, an incoming intent relaunches the screen with that intent and finishes
     * this one. An outgoing intent is only logged. A missing outgoing extra defaults to true, so
     * such intents take no action.
     */
    @Override
    public void onNewIntent(@Nullable Intent intent)
    {
        super.onNewIntent(intent);
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onNewIntent"), "VOIP",
                "Base Voip Activity on new intent");
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            this.fromNotification = bundle.getBoolean("data_notification", false);
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onNewIntent"), "VOIP",
                    "mIsFromNotification = " + this.fromNotification);
            boolean isOutgoing = bundle.getBoolean(
                    "data_notification_voip_session_is_outgoing", true);
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onNewIntent"), "VOIP",
                    "isOutgoing = " + isOutgoing);
            if (this.fromNotification)
            {
                // Uses callId before it is reassigned, so the cancelled notification belongs to
                // the call this screen was showing.
                STWVCall sessionHolderFromNotification = STWCallManager.getInstance().getCallWithID(this.callId);
                String sessionIdentifier = sessionHolderFromNotification != null
                        ? sessionHolderFromNotification.getSessionIdentifier() : null;
                if (!StringUtils.isEmpty(sessionIdentifier))
                {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "refreshView"), "NOTIFICATION",
                            "cancel the clicked notification");
                    VoipNotificationManager.getInstance(this).cancelActiveSessionNotification(sessionIdentifier);
                } else
                {
                    STWLoggerHelper.LOGGER.w(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                            "sessionIdentifier is empty");
                }
                // Runs while callId still names the old call, so the subclass releases that call's
                // resources before the new id is loaded.
                releaseResources();
                this.callId = bundle.getString("call_id");

                // The held-call check is based on the session named in the new extras.
                String activeSessionId = findActiveSessionId(
                        STWCallManager.getInstance().getCallWithID(this.callId));
                if (!StringUtils.isEmpty(activeSessionId))
                {
                    this.callId = activeSessionId;
                }

                // Unlike onCreate, the new call id is not replaced by the session identifier here;
                // initData uses it as resolved above.
                this.emergencyCall = bundle.getBoolean("is_emergency_call");
                initData();
            } else if (!isOutgoing)
            {
                // Hiding the notification keeps showCallNotification from posting one for the
                // screen being replaced, but a held session still gets its notification.
                this.shouldHideCallNotification = true;
                STWVCall voipSession = STWCallManager.getInstance().getCallWithID(this.callId);
                if (voipSession != null && voipSession.isSessionOnHold())
                {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onNewIntent"), "VOIP",
                            "session on Hold");
                    // We need this to also show notification in this case
                    this.shouldHideCallNotification = false;
                }
                stopRingtone();
                // The same intent is passed to startActivity and this instance finishes, with a
                // slide transition in place of the default one.
                this.startActivity(intent);
                this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } else
        {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseVoipActivity", "onNewIntent"), "VOIP",
                    "intent extra is null");
        }
    }

    @Override
    public void onDestroy()
    {
        // Resources are released before the temp id check and before the listeners are
        // unregistered.
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onDestroy"), "VOIP",
                "Base Voip Activity on destroy");
        this.releaseResources();
        // resets >> mActiveCallId info from preference
        String tempActiveCallId = PreferenceHelper.getPreferences(this).getString("temp_active_call_id", "");
        // Clears the saved temp id only when it equals this screen's callId, so an id saved by a
        // different call screen is left in place.
        if (!StringUtils.isEmpty(tempActiveCallId) && tempActiveCallId.equals(callId))
        {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "resetTempCallId"), "VOIP",
                    "reset TempCallId from preference");
            PreferenceHelper.getPreferences(this).putString("temp_active_call_id", "");
        }
        this.unregisterSessionEvents();
        this.unregisterGeolocationEvents();
        this.unregisterVideoStreamingSessionEvents();
        this.unregisterCallTransferFeatureChanged();
        this.unregisterCellularCallListener();
        this.unRegisterForAccountInfoChangedEvents();
        super.onDestroy();
    }

    /**
     * Guarded by the flag, so a second call finds it false and does nothing.
     */
    public void unregisterSessionEvents()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "unregisterSessionEvents"), "VOIP|VOIP_Walkie_Talkie",
                "unregister for voip events:");
        if (this.sessionEventsRegistered)
        {
            STWCallManager.getInstance().unregisterForSessionEvents(null,
                    this.sessionStateListener, this.participantEventListener, this.pocFloorControlListener);
            STWCallManager.getInstance().unregisterForTransferringSessionEvents(this.transferListener);
            this.sessionEventsRegistered = false;
        }
    }

    private void unregisterGeolocationEvents()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "unregisterGeolocationEvents"), "VOIP|VOIP_Walkie_Talkie",
                "unregister for on become dispatcher events");
        if (this.dispatcherListenerRegistered)
        {
            STWGeolocationManager.getInstance().unregisterDispatcherStatusListener(this.dispatcherStatusListener);
            this.dispatcherListenerRegistered = false;
        }
    }

    private void unregisterVideoStreamingSessionEvents()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "unregisterVideoStreamingSessionEvents"), "VOIP|VOIP_Walkie_Talkie",
                "unregister for VideoStreaming events:");
        if (this.videoStreamingRegistered)
        {
            STWCallManager.getInstance().unregisterForSessionEvents(null, this.videoStreamingSessionListener, null, null);
            this.videoStreamingRegistered = false;
        }
    }

    private void unregisterCallTransferFeatureChanged()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "unregisterCallTransferFeatureChanged"), "VOIP|VOIP_Walkie_Talkie",
                "unregister for Call transfer feature changes");
        // Needs both the flag and a non-null listener; if a subclass nulls voipFeaturesListener
        // after registration, this step skips the unregister.
        if (this.voipFeatureListenerRegistered && voipFeaturesListener != null)
        {
            STWCallManager.getInstance().unregisterForVoipFeatureChanged(voipFeaturesListener);
            this.voipFeatureListenerRegistered = false;
        }
    }

    public void unregisterCellularCallListener()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "unRegisterForCellularCallEvents"), "VOIP",
                "UnRegister for cellular call listener");
        // Setting the field to null makes a second call a no-op and keeps later register calls
        // from re-adding the old listener.
        if (cellularCallListener != null)
        {
            STWCallManager.getInstance().unregisterForCellularCallEvents(cellularCallListener);
            this.cellularCallListener = null;
        }
    }

    private void unRegisterForAccountInfoChangedEvents()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "unRegisterForAccountInfoChangedEvents"), "VOIP",
                "UnRegister for Account Info Changed listener");
        // Setting the field to null makes a second call a no-op.
        if (accountChangedListener != null)
        {
            STWAccountSettings.getInstance().unregisterAccountChanged(this.accountChangedListener);
            this.accountChangedListener = null;
        }
    }

    public void registerCellularCallListener(@NonNull STWVCall voipCall)
    {
        // Registers only when a listener is set, the call status is 1, the call is incoming and a
        // cellular call is already in progress. Example: an incoming VoIP call with status 1
        // during a cellular call is registered, while the same call placed outgoing is not.
        boolean existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
        boolean isRinging = voipCall.getCallStatus() == 1;
        boolean isInComingCall = !voipCall.isSessionOutgoing();
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "registerForCellularCallEvents"), "VOIP",
                "existOngoingCellularCall = " + existOngoingCellularCall + " ,isCallRinging = " + isRinging + " ,isInComingCall = " + isInComingCall);
        if (cellularCallListener != null && isRinging && isInComingCall && existOngoingCellularCall)
        {
            STWCallManager.getInstance().registerForCellularCallEvents(cellularCallListener);
        }
    }

    public void unregisterVideoConferenceListener()
    {
        ConferenceCallUtils.getInstance().
                removeVideoConferenceEventListener(this.videoConferenceListener);
    }

    public void registerVideoConferenceListener(@NonNull STWVCall voipCall)
    {
        // Nothing is added while the listener is null.
        if (this.videoConferenceListener != null)
        {
            ConferenceCallUtils.getInstance().addVideoConferenceEventListener(videoConferenceListener, voipCall);
        }
    }

    /**
     * Action 2046 closes the activity for this call, or for any call when the event carries no id,
     * and returns without reaching onEventResult. The other listed actions are passed to
     * onEventResult with their data. Action 2079 is only logged.
     */
    @Override
    public void onMainEventReceived(MainEvent event)
    {
        // A null event is logged and dropped before anything else runs.
        if (event == null)
        {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseVoipActivity", "onMessageEvent"), "MESSAGE", "event is null, abort event received");
            return;
        }

        int action = event.action;
        Object obj = event.data;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onMessageEvent"), "MESSAGE", "event received with action = " + action);

        Pair<Integer, Object> resultPair = null;
        if (action == 2046)
        {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onMessageEvent"), "VOIP", " Observer : CLOSE_VOIP_ACTIVITY ");
            if (obj != null)
            {
                // Actions 2046 and 2060 expect the event data to be a String call id; the cast
                // throws for any other type.
                String eventCallId = (String) obj;
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onMessageEvent"), "VOIP", "CLOSE_VOIP_ACTIVITY with callID : " + eventCallId);
                // Compared against the field, so an event for another call leaves this screen
                // open.
                if (eventCallId.equals(callId))
                {
                    finish();
                }
            } else
            {
                finish();
            }
            return;
        } else if (action == 2035)
        {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                    " Observer : ALLOW_VOIP_FEATURE_CHANGE ");
        } else if (action == 2060)
        {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "onMessageEvent"), "VOIP",
                    " Observer : DISPLAY_VIDEO_STREAMING_HEADER_BAR ");
            if (obj != null)
            {
                // This local shadows the field, so the video streaming listener is bound to the
                // event's call, not to the call this screen shows.
                String callId = (String) obj;
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "refreshView"), "VOIP", " callId = " + callId);
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "registerVideoStreamingSessionEvents"), "VOIP",
                        "register for VideoStreaming events:");
                // Drops the earlier video streaming registration first, so each new 2060 moves the
                // single listener to the new call.
                if (this.videoStreamingRegistered)
                {
                    STWCallManager.getInstance().unregisterForSessionEvents(null,
                            this.videoStreamingSessionListener, null, null);
                }

                STWCallManager.getInstance().registerForSessionEvents(null, this.videoStreamingSessionListener,
                        null, null, callId);
                this.videoStreamingRegistered = true;
            }
        }

        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "refreshView"), "VOIP", "action value : " + action);
        // Every case that sets resultPair forwards the action with its data unchanged; 2079 and
        // any unlisted action leave it null.
        switch (action)
        {
            case 2043:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        " Observer : EMERGENCY_CALL_ALLOW_CHANGED ");
                resultPair = Pair.create(2043, obj);
                //update view
                break;

            case 2099:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        " Observer : BLUETOOTH_LE_CONNECTION_STATUS_CHANGED ");
                resultPair = Pair.create(2099, obj);
                break;

            case 2056:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        " Observer : DISPLAY_VIDEO_STREAMING_HEADER_BAR ");
                resultPair = Pair.create(2056, obj);
                break;
            case 2060:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        " Observer : DISPLAY_VIDEO_STREAMING_HEADER_BAR ");
                resultPair = Pair.create(action, obj);
                break;
            case 2080:
                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        " Observer : VOIP_MUTE_STATE_CHANGED ");
                resultPair = Pair.create(2080, obj);
                break;

            case 2079:
                STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        "Action :ON_GROUP_CONTACT_UPDATED ");
                break;
            // The last case, so reaching the end of the switch needs no break.
            case 2112:

                STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "refreshView"), "VOIP",
                        " Observer : REACH_BACK_REQUEST_ALLOWED_STATE_CHANGED ");
                resultPair = Pair.create(2112, obj);

        }

        // Only the actions that set resultPair are forwarded; every other action is logged as a
        // warning.
        if (resultPair != null)
        {
            this.onEventResult(resultPair.first, resultPair.second);
        } else
        {
            STWLoggerHelper.LOGGER.w(Pair.create("BaseVoipActivity", "refreshView"), "VOIP", "result is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "onActivityResult"), "VOIP", " onActivityResult => requestCode value : " + requestCode);
        // Code 528 runs the permission check again, asking only for what is still missing. Code
        // 1821 calls handleOngoingCallResult(false) only for RESULT_OK with non-null data.
        switch (requestCode)
        {
            case 528:
                /*On resume method is called automatically when call requestPermissions*/
                requestNeededPermissions();
                break;

            case 1821:
                // A non-OK result for 1821 returns before super.onActivityResult is reached.
                if (RESULT_OK != resultCode)
                {
                    return;
                }
                if (data != null)
                {
                    this.handleOngoingCallResult(false);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // ############ VOIP Flow Methods ############ //
    private void cancelIncommingVoipCall()
    {
        // Used when permissions are denied: it stops the session for callId through the call
        // manager and does nothing if none is found.
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "cancelIncommingVoipCall"), "VOIP",
                "Cancel Incomming Voip Call");
        STWVCall voipCall = STWCallManager.getInstance().getCallWithID(this.callId);
        if (voipCall != null)
        {
            STWCallManager.getInstance().stopCall(this, voipCall);
        }
    }

    private void registerCallTransferFeatureChanged()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "registerCallTransferFeatureChanged"), "VOIP",
                "register for Call transfer feature changes");
        // With no feature listener, this method only logs and the flag stays false, so onDestroy
        // skips its unregister step.
        if (this.voipFeaturesListener == null)
        {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "registerCallTransferFeatureChanged"), "VOIP",
                    "cannot register to call transfer feature changes: listener is null");
        } else
        {
            if (this.voipFeatureListenerRegistered)
            {
                STWCallManager.getInstance().unregisterForVoipFeatureChanged(this.voipFeaturesListener);
            }
            STWCallManager.getInstance().registerForVoipFeatureChanged(this.voipFeaturesListener);
            this.voipFeatureListenerRegistered = true;
        }
    }

    private void registerDispatcherStatusChanged()
    {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "registerDispatcherStatusChanged"), "VOIP",
                "register for on become dispatcher events");
        // Always registers, dropping an earlier registration first, so the dispatcher listener is
        // attached once however many times initData runs.
        if (this.dispatcherListenerRegistered)
        {
            STWGeolocationManager.getInstance().unregisterDispatcherStatusListener(this.dispatcherStatusListener);
        }
        STWGeolocationManager.getInstance().registerDispatcherStatusListener(this.dispatcherStatusListener);
        this.dispatcherListenerRegistered = true;
    }
}
