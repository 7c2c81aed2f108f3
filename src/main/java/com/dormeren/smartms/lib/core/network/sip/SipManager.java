/*
 * Runs all SIP client work on one background HandlerThread. Public methods such as addRequest,
 * removeRequest, disconnect and wakeup only post an Event with a payload through sendEvent, and
 * SipHandler.handleMessage passes each Event to a handle method on that thread. Outgoing requests
 * wait in an insertion-ordered map keyed by uuid and go out one at a time: mCurrentRequestUuid
 * marks the one in flight until it is cleared, and then trySendNextRequest sends the next head.
 * Incoming SIP requests become ReceiveTask objects through buildTask and run on an executor, while
 * replies wait in incomingQueue and are sent one at a time. Each posted event takes a wake lock,
 * and the handler's finally block releases it only when the network is down or nothing is pending.
 */
package com.dormeren.smartms.lib.core.network.sip;

import static android.util.Pair.create;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import device2.NetworkManager;
import device2.NetworkComponent;
import com.dormeren.smartms.lib.core.util.WakeLockManager;
import com.dormeren.smartms.lib.logger.Logger;

import f.t.a.j.a.NotificationConfig;
import f.t.a.l.d.f.f.RequestStatusManager;
import f.t.a.l.d.h.p.ScreenStateHelper;
import f.t.a.l.d.h.t.AppContext;
import f.t.a.l.d.h.t.m.DeviceRegistrationChecker;
import f.t.a.l.d.h.t.p.SecurityStatusProvider;
import f.t.a.l.d.j.g.AccessNetCallback;
import f.t.a.l.d.j.g.ConnectionStateEvent;
import f.t.a.l.d.j.g.ConnectionStateListener;
import f.t.a.l.d.j.g.RequestHolder;
import f.t.a.l.d.j.g.ResponseHolder;
import f.t.a.l.d.j.g.SipConnection;
import f.t.a.l.d.j.g.SipSessionHelper;
import f.t.a.l.d.j.g.l.ReconnectListener;
import f.t.a.l.d.j.g.m.a.AckMessagesTask;
import f.t.a.l.d.j.g.m.a.AddConversationAdminTask;
import f.t.a.l.d.j.g.m.a.BeaconNamespacesTask;
import f.t.a.l.d.j.g.m.a.CloseConversationTask;
import f.t.a.l.d.j.g.m.a.CloudStorageQuotaStatusTask;
import f.t.a.l.d.j.g.m.a.ConfigurationTask;
import f.t.a.l.d.j.g.m.a.ContactListResponseTask;
import f.t.a.l.d.j.g.m.a.ConversationsListTask;
import f.t.a.l.d.j.g.m.a.CugGroupsMembershipTask;
import f.t.a.l.d.j.g.m.a.CugGroupsTask;
import f.t.a.l.d.j.g.m.a.CugSettingsFrequentTask;
import f.t.a.l.d.j.g.m.a.CugSettingsRareTask;
import f.t.a.l.d.j.g.m.a.CugSubscribersTask;
import f.t.a.l.d.j.g.m.a.DeleteConversationTask;
import f.t.a.l.d.j.g.m.a.DeleteMessageTask;
import f.t.a.l.d.j.g.m.a.DeleteSubscribersTask;
import f.t.a.l.d.j.g.m.a.DeliveryReportTask;
import f.t.a.l.d.j.g.m.a.DisconnectTask;
import f.t.a.l.d.j.g.m.a.DisplayMessageTask;
import f.t.a.l.d.j.g.m.a.EmergencyAlertAcknowledgedTask;
import f.t.a.l.d.j.g.m.a.EmergencyAlertOffTask;
import f.t.a.l.d.j.g.m.a.ExternalDataTask;
import f.t.a.l.d.j.g.m.a.FilterUpdateTask;
import f.t.a.l.d.j.g.m.a.GroupExpectedDeliveryReportTask;
import f.t.a.l.d.j.g.m.a.GroupQuitTask;
import f.t.a.l.d.j.g.m.a.MessagesListTask;
import f.t.a.l.d.j.g.m.a.MyRulesPackageListTask;
import f.t.a.l.d.j.g.m.a.NotifyPreviousTask;
import f.t.a.l.d.j.g.m.a.PlayedAudioclipsTask;
import f.t.a.l.d.j.g.m.a.ReadMessagesTask;
import f.t.a.l.d.j.g.m.a.ReadReceiptConfirmationTask;
import f.t.a.l.d.j.g.m.a.ReceiveTask;
import f.t.a.l.d.j.g.m.a.RemoveConversationAdminTask;
import f.t.a.l.d.j.g.m.a.RemoveRecipientsFromConversationTask;
import f.t.a.l.d.j.g.m.a.RoleIconListTask;
import f.t.a.l.d.j.g.m.a.SubscriberDataRequestTask;
import f.t.a.l.d.j.g.m.a.SubscriberDataUpdateResponseTask;
import f.t.a.l.d.j.g.m.a.VoipSessionEndTask;
import f.t.a.l.d.j.g.m.a.VoipSessionInvitationAnsweredTask;
import f.t.a.l.d.j.g.m.a.VoipSessionInvitationTask;
import f.t.a.l.d.j.g.m.a.u0.AboutToBeCancelledTask;
import f.t.a.l.d.j.g.m.a.u0.CancelRepeatFailureTask;
import f.t.a.l.d.j.g.m.a.u0.CancelRepeatSuccessTask;
import f.t.a.l.d.j.g.m.a.u0.CancelScheduleFailureTask;
import f.t.a.l.d.j.g.m.a.u0.CancelScheduleSuccessTask;
import f.t.a.l.d.j.g.m.a.u0.DuplicateValuesFailureTask;
import f.t.a.l.d.j.g.m.a.u0.DuplicateValuesSuccessTask;
import f.t.a.l.d.j.g.m.a.u0.ExtendRepeatFailureTask;
import f.t.a.l.d.j.g.m.a.u0.ExtendRepeatSuccessTask;
import f.t.a.l.d.j.g.m.a.u0.OwnerChangedTask;
import f.t.a.l.d.j.g.m.a.u0.OwnerRequestFailureTask;
import f.t.a.l.d.j.g.m.a.u0.OwnerRequestSuccessTask;
import f.t.a.l.d.j.g.m.a.u0.PdfFailureTask;
import f.t.a.l.d.j.g.m.a.u0.PdfReadyTask;
import f.t.a.l.d.j.g.m.a.u0.ProcessesListTask;
import f.t.a.l.d.j.g.m.a.u0.SyncDeletedTask;
import f.t.a.l.d.j.g.m.a.u0.SyncDueDateReadTask;
import f.t.a.l.d.j.g.m.a.u0.SyncLastRepeatReadTask;
import f.t.a.l.d.j.g.m.a.u0.SyncOverwrittenOwnerReadTask;
import f.t.a.l.d.j.g.m.a.u0.SyncReadTask;
import f.t.a.l.d.j.g.m.a.u0.TemplateFavoritesTask;
import f.t.a.l.d.j.g.m.a.u0.TemplateRecentTask;
import f.t.a.l.d.j.g.m.a.u0.TemplateSettingsRequestTask;
import f.t.a.l.d.j.g.m.a.u0.TemplatesTask;
import f.t.a.l.d.j.g.m.a.u0.UpdateFailureTask;
import f.t.a.l.d.j.g.m.a.u0.UpdateSuccessTask;
import f.t.a.l.d.j.g.m.a.u0.UpdatedTask;
import f.t.a.l.d.j.g.m.b.ConversationSession;
import f.t.a.l.d.j.g.m.b.SipRequest;
import f.t.a.l.d.k.PendingMessageStore;
import f.t.a.l.d.k.s1.SipEventCenter;
import f.t.a.l.d.k.s1.SipEventMessage;
import f.t.a.l.d.m.AppState;
import f.t.a.l.d.m.StringHelper;
import f.t.a.l.d.m.e0.EventDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import gov.nist.javax.sip.ListeningPointImpl;
import gov.nist.javax.sip.stack.SIPTransactionStack;
import javax.sip.RequestEvent;
import javax.sip.header.ExtensionHeader;
import javax.sip.message.Request;

/**
 * Passes itself to the SipConnection it creates, and keeps the queues and flags that the handle
 * methods read and change on the handler thread.
 */
public class SipManager {

    /**
     * Used both as the handler thread's name and as the log tag for this class and its handler.
     */
    private static final String CLASS_NAME = "SipManager";


    /**
     * Created last in the constructor, after the handler thread and handler exist.
     */
    public final SipConnection sipConnection;

    /**
     * Created lazily by getInstance; handleForceConnect also goes through getInstance instead of
     * this.
     */
    public static SipManager instance = null;
    /**
     * Started in the constructor; its looper backs the handler, so every handle method runs on
     * this one thread, in the order the events were posted.
     */
    public final HandlerThread handlerThread;
    public final SipHandler handler;

    /**
     * Set to true by handleIncomingRequest only when no task could be built for a request; on the
     * next incoming request it is read, then reset to false, and incomingQueue is cleared when it
     * was false on entry.
     */
    public boolean incomingStuck;

    /**
     * Values set in this file are "IDLE" and "CONNECTING"; it is written under the instance lock
     * in setCurrentConnectionState and read under the same lock in handleForceConnect.
     */
    public String mCurrentConnectionState = "IDLE";
    /**
     * Set by handleDisconnectForWebChat and acted on only inside trySendNextRequest once the
     * request queue is empty, where it is cleared after a disconnect or recomputed from the screen
     * and foreground state.
     */
    public boolean shouldDisconnect = false;
    /**
     * Set by the ALWAYS_CONNECTED_MODE_CHANGED event and consumed once by trySendNextRequest when
     * the queue is empty; while requests are pending it stays set.
     */
    public boolean alwaysConnectedChanged = false;

    /**
     * The ordinal of each constant is the Message.what sent by sendEvent and is decoded with
     * values()[what] in handleMessage, so order only has to agree inside one process; for example
     * WAKEUP travels as 10. Each of the 19 constants has a case in handleMessage.
     */
    public enum Event {

        /**
         * Payloads by event as read by the handlers: ADD_REQUEST, SUCCESS, NORMAL_FAILED and ERROR
         * carry a RequestHolder; REMOVE_REQUEST, REMOVE_REQUEST_FROM_QUEUE and
         * OUTGOING_REQUEST_COMPLETED carry a uuid String; DISCONNECT and WAKEUP carry a Boolean;
         * ADD_RESPONSE and INCOMING_RESPONSE_COMPLETED a ResponseHolder; INCOMING_REQUEST a
         * RequestEvent.
         */
        SUCCESS, AUTHENTICATION_FAILED, NORMAL_FAILED, ERROR, INCOMING_REQUEST, OUTGOING_REQUEST_COMPLETED, INCOMING_RESPONSE_COMPLETED, ADD_REQUEST, REMOVE_REQUEST, DISCONNECT_FOR_WEBCHAT, WAKEUP, ADD_RESPONSE, AUTHENTIFICATION_REQUEST_SUCCESS_COMPLETED, RECONNECT, REMOVE_REQUEST_FROM_QUEUE, ALWAYS_CONNECTED_MODE_CHANGED, DOUBLE_CRLF, DISCONNECT, FORCE_CONNECTION

    }

    /**
     * Non-null while a request is in flight, which makes trySendNextRequest return early; it is
     * cleared by handleClearCurrentRequest, by handleRemoveRequestFromQueue for a matching uuid,
     * by handleClearQueue and on AUTHENTICATION_FAILED.
     */
    public String mCurrentRequestUuid;

    /**
     * LinkedHashMap keeps insertion order, so the first entry is the oldest request and is the one
     * sent next; keying by uuid makes a second add with the same uuid a no-op. The request in
     * flight stays in this map until it is cleared or removed.
     */
    public final LinkedHashMap<String, RequestHolder<?, ?>> requestQueue = new LinkedHashMap<>();
    /**
     * The head element is the response currently being sent; later ones wait until
     * handleRemoveResponse sends them.
     */
    public final List<ResponseHolder> incomingQueue = new ArrayList<>();

    /**
     * The thread must be started before the SipHandler is built, because the handler takes its
     * looper from handlerThread; the connection comes last and receives this fully built manager.
     */
    public SipManager() {
        handlerThread = new HandlerThread(CLASS_NAME);
        handlerThread.start();
        handler = new SipHandler(this);
        sipConnection = new SipConnection(AppContext.getContext(), this);
    }

    /**
     * Static synchronized, so two threads that make the first call at the same time still share a
     * single instance.
     */
    @NonNull
    public synchronized static SipManager getInstance() {
        if (instance == null) {
            instance = new SipManager();
        }
        return instance;
    }

    /**
     * Callable from any thread; the wake lock is taken before the message is queued, so the device
     * can stay awake until the handler runs the event and its finally block calls
     * releaseWakeLockIfIdle.
     */
    public void sendEvent(@NonNull Event event, @Nullable Object data) {
        Logger.d(create(CLASS_NAME, "sendEvent"), "SIP", "Start processing send event " + event + " via Handler");
        WakeLockManager wakeLockManager = WakeLockManager.getInstance(AppContext.getContext());
        wakeLockManager.acquire(WakeLockManager.RegisteredComponent.SipManager);


        Message message = Message.obtain();
        // The enum ordinal is packed into what and the payload into obj; Message.obtain takes a
        // message from Android's pool instead of allocating one.
        message.what = event.ordinal();
        message.obj = data;
        handler.sendMessage(message);
        Logger.d(create(CLASS_NAME, "sendEvent"), "SIP", "End processing send event " + event + " via Handler");
    }

    /**
     * Synchronized so that the compare, the guard and the assignment happen as one step when
     * callers on other threads set the state at the same time.
     */
    public synchronized void setCurrentConnectionState(@NonNull String currentConnectionState) {
        Logger.d(create(CLASS_NAME, "setCurrentConnectionState"), "SIP", "[mCurrentConnectionState : " + mCurrentConnectionState + ", connectionState : " + currentConnectionState + "]");
        // if current connection state is the same then exit
        if (mCurrentConnectionState.equals(currentConnectionState)) {
            return;
        }

        // the current connection state does not change if it was already connected.
        if (currentConnectionState.equals("CONNECTING")) {
            // CONNECTING is refused while the stack is alive and the channel is open; for example,
            // trySendNextRequest sets CONNECTING when the network check fails, and this keeps a
            // live connection from being shown as connecting.
            SIPTransactionStack sipStack = sipConnection.sipStack;
            if ((sipStack != null && sipStack.isAlive()) && !sipConnection.isChannelClosed()) {
                Logger.d(create(CLASS_NAME, "setCurrentConnectionState"), "SIP", "do not update currentConnectionState to CONNECTING if already connected");
                return;
            }
        }

        // The field is assigned before both events are posted, so anything that later reads the
        // state through this manager sees the new value.
        mCurrentConnectionState = currentConnectionState;
        EventDispatcher.post(new ConnectionStateEvent(currentConnectionState));
        EventDispatcher.post(new ConnectionStateListener(this));

        Logger.d(create(CLASS_NAME, "setCurrentConnectionState"), "SIP", "update currentConnectionState to " + currentConnectionState);
    }


    /**
     * Sends a request from queue to sip connection manager
     *
     * @param forceWakeup if true force wakeup sip manager
     */
    public final void trySendNextRequest(boolean forceWakeup) {

        // Nothing is sent while the stored migration flag is false; a missing key counts as true.
        // The queue is left untouched, so the pending requests wait for the next event that calls
        // this method.
        if (!NotificationConfig.getPreferences(AppContext.getContext()).getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", "abort request since database is upgrading");
            return;
        }
        // forceWakeup skips the network check. Without it, an unavailable network registers the
        // RetryManager receiver, asks for CONNECTING (which setCurrentConnectionState ignores on a
        // live connection) and returns with the queue unchanged.
        if (!forceWakeup && !NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", "trySendNextRequest will not start, listen to network until become available then start retry ");
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.RetryManager);
            setCurrentConnectionState("CONNECTING");
            return;
        }

        // currentRequest exists, do nothing
        if (mCurrentRequestUuid != null) {
            // Strictly one request at a time: the next one is sent only after the current uuid has
            // been cleared.
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", new StringBuilder("trySendNextRequest could not send request there is one in the queue ").append(mCurrentRequestUuid).toString());
            return;
        }

        // no more requests available
        if (requestQueue.isEmpty()) {

            // With nothing left to send, this branch decides whether to drop, restart or restore
            // the connection.
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", "No more request to send");

            Context appContext = AppContext.getContext();
            // True while the keyguard restricts input, which is used as the screen-locked
            // condition below.
            boolean inKeyguardRestrictedInputMode = ((KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();

            boolean applicationFront = AppState.isAppFront(AppContext.getContext());
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "WEBCHAT", new StringBuilder("handle disconnect : shouldDisconnect = ").append(shouldDisconnect).append(" - isScreenLocked = ").append(inKeyguardRestrictedInputMode).append(" - isApplicationFront = ").append(applicationFront).toString());
            // The disconnect request survives only when the app is in the background or the screen
            // is locked; for example a true flag, app in front and screen unlocked gives true &&
            // (false || false) = false, so the flag is dropped with no disconnect.
            shouldDisconnect = shouldDisconnect && (!applicationFront || inKeyguardRestrictedInputMode);
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "WEBCHAT", new StringBuilder("handle disconnect : result value for shouldDisconnect = ").append(shouldDisconnect).toString());
            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", new StringBuilder("handleAlwaysConnectedMode : ").append(alwaysConnectedChanged).toString());
            // The order is disconnect, clear the flag, store the preference, then go IDLE; the
            // stored preference is what makes handleForceConnect reconnect only from IDLE later.
            if (shouldDisconnect) {
                Logger.d(create(CLASS_NAME, "trySendNextRequest"), "WEBCHAT", "receive disconnect from server & application is in background ");
                //disconnect the sip connexion
                sipConnection.disconnect();
                // set disconnection status to false to prevent another disconnection after retry
                shouldDisconnect = false;
                // set DISCONNECT_FOR_WEBCHAT_SYNCHRONIZATION Preference to TRUE
                Logger.d(create(CLASS_NAME, "trySendNextRequest"), "WEBCHAT", "set DISCONNECT_FOR_WEBCHAT_SYNCHRONIZATION preference to TRUE ");
                NotificationConfig.getPreferences(AppContext.getContext()).putBoolean("disconnected_for_webchat_synchronization", true);
                // set current connection state to IDLE
                setCurrentConnectionState("IDLE");
            } else {
                // A mode change forces a fresh session: the old connection is closed and a new
                // ConversationSession request with a ReconnectListener is queued.
                if (alwaysConnectedChanged) {
                    // disconnect and connect only if always-connected preference is changed
                    alwaysConnectedChanged = false;
                    // Disconnect comes before CONNECTING is set, so the stack and channel check in
                    // setCurrentConnectionState sees the state after the disconnect.
                    sipConnection.disconnect();
                    setCurrentConnectionState("CONNECTING");
                    ConversationSession connectionSession = new ConversationSession(AppContext.getContext());
                    connectionSession.persistent = false;
                    AccessNetCallback<ConversationSession, Object> accessNetCallBack = new AccessNetCallback<>();
                    ReconnectListener onSuccess = new ReconnectListener();
                    RequestHolder<ConversationSession, Object> requestHolder = new RequestHolder<>(connectionSession, accessNetCallBack, onSuccess);
                    // addRequest only posts ADD_REQUEST, so the new session request is queued on a
                    // later pass through handleAddRequest and can still be dropped there by the
                    // device and activity checks.
                    addRequest(requestHolder);
                } else {
                    // reconnect if the channel is closed while always-connected mode is on
                    boolean isAlwaysConnectedModeFlavor = DeviceRegistrationChecker.getInstance().isAlwaysConnectedFlavor(AppContext.getContext());
                    // Either the flavor check or the stored "AlwaysConnected" preference (false
                    // when absent) is enough to turn on automatic reconnection here.
                    boolean remoteAlwaysConnectedMode = NotificationConfig.getPreferences(AppContext.getContext()).getBoolean("AlwaysConnected", false);
                    Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", "isAlwaysConnectedModeFlavor = " + isAlwaysConnectedModeFlavor);
                    Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", "remoteAlwaysConnectedMode = " + remoteAlwaysConnectedMode);
                    // A closed channel is reopened only in always-connected mode; otherwise the
                    // manager stays idle with nothing queued.
                    if (sipConnection.isChannelClosed() && (isAlwaysConnectedModeFlavor || remoteAlwaysConnectedMode)) {
                        //refresh UI with current status
                        setCurrentConnectionState("CONNECTING");
                        // Built like the reconnect requests in handleReconnect and the mode-change
                        // branch above, with persistent set to false and a ReconnectListener.
                        ConversationSession connectionSession = new ConversationSession(AppContext.getContext());
                        connectionSession.persistent = false;
                        AccessNetCallback<ConversationSession, Object> accessNetCallBack = new AccessNetCallback<>();
                        ReconnectListener onSuccess = new ReconnectListener();
                        RequestHolder<ConversationSession, Object> requestHolder = new RequestHolder<>(connectionSession, accessNetCallBack, onSuccess);
                        addRequest(requestHolder);
                    }
                }
            }
        } else {
            // send the first request
            RequestHolder<?, ?> requestHolder = requestQueue.entrySet().iterator().next().getValue();
            // The uuid is recorded before sendRequest so that any event handled before the
            // completion sees a request in flight; the holder stays in requestQueue until it is
            // cleared or removed.
            mCurrentRequestUuid = requestHolder.request.uuid;

            Logger.d(create(CLASS_NAME, "trySendNextRequest"), "SIP", new StringBuilder("Sending next request uuid = ").append(mCurrentRequestUuid).toString());
            // The status is set to 1 before sending, and handleOutgoingRequestCompleted later sets
            // it to 0 for the same uuid.
            RequestStatusManager.getInstance().setStatus(AppContext.getContext(), requestHolder.request.uuid, 1);
            sipConnection.sendRequest(requestHolder);
        }
    }

    /**
     * Goes through the handler, and handleWakeup ignores it when the queue is empty, so a wakeup
     * never runs the empty-queue disconnect and reconnect logic.
     */
    public void wakeup(boolean forceWakeup) {
        sendEvent(Event.WAKEUP, forceWakeup);
    }

    /**
     * Add a request to the queue for further processing
     *
     * @param requestHolder holder
     */
    public void addRequest(@NonNull RequestHolder<?, ?> requestHolder) {
        // non null assertion
        Objects.requireNonNull(requestHolder);
        // Runs on the caller's thread, so a uuid set here is visible to the caller as soon as this
        // returns, before the handler has queued the request.
        SipRequest request = requestHolder.request;

        // generate a uuid if the request has none
        if (StringHelper.isEmpty(request.uuid)) {
            // A uuid supplied by the caller is kept; two holders that share a uuid end up as a
            // single queue entry, since handleAddRequest keeps the first one.
            request.uuid = UUID.randomUUID().toString();
        }

        // Persistence happens before the event is posted, and is not undone here if
        // handleAddRequest later drops the request.
        NotificationConfig.persistRequest(requestHolder);
        // send event for add the request to queue by handler
        sendEvent(Event.ADD_REQUEST, requestHolder);

        // Only the event is logged here; the queueing itself happens later on the handler thread.
        Logger.d(create(CLASS_NAME, "addRequest"), "SIP_REQUEST|", "send event");
    }

    /**
     * disconnect the sip connection
     */
    public void disconnect() {
        // FALSE makes handleClearQueue keep requestQueue and clear only the incoming queue and the
        // current uuid before disconnecting; compare disconnectAndClear.
        sendEvent(Event.DISCONNECT, Boolean.FALSE);
    }

    /**
     * Disconnect the sip session
     */
    public void disconnectForWebChat() {
        // handleDisconnectForWebChat only sets a flag, so the actual disconnect happens once
        // trySendNextRequest finds the queue empty.
        sendEvent(Event.DISCONNECT_FOR_WEBCHAT, null);
    }

    /**
     * Build a response content for REFUSED_MESSAGE result response
     *
     * @param requestUuid uuid of request message
     * @return response string
     */
    public String buildRefusedResponse(final String requestUuid) {
        // Builds a JSON body such as {"error":"REFUSED_MESSAGE","trace":"<uuid>"};
        // handleIncomingRequest passes null, so its body has only the error key.
        JsonObject response = new JsonObject();
        response.addProperty("error", "REFUSED_MESSAGE");

        if (!StringHelper.isEmpty(requestUuid)) {
            response.addProperty("trace", requestUuid);
        }

        return response.toString();
    }

    /**
     * Event handler function to add a request into the request queue list.
     *
     * @param data request to add
     */
    public void handleAddRequest(Object data) {
        // The cast assumes ADD_REQUEST was posted by addRequest with a RequestHolder; a null
        // payload would throw on the next line and end in handleMessage's catch.
        @SuppressWarnings("unchecked") RequestHolder<?, ?> requestHolder = (RequestHolder<?, ?>) data;
        SipRequest request = requestHolder.request;
        // Two gates: the device status must be exactly "DEVICE_SECURED", and an inactive app
        // accepts only type 19. For example, a secured device with the app inactive keeps a type
        // 19 request but drops a type 13 one.
        String deviceStatus = SecurityStatusProvider.INSTANCE.getStatus(AppContext.getContext());
        boolean isApplicationActive = ScreenStateHelper.INSTANCE.isApplicationActive(AppContext.getContext());
        // the device must be secured; requests of type 19 may also be sent while the application is not active
        if (!"DEVICE_SECURED".equals(deviceStatus) || (!isApplicationActive && (request.getType() != 19))) {
            // The dropped request is not queued and trySendNextRequest is not called, so the queue
            // waits for the next event.
            Logger.w(create(CLASS_NAME, "handleAddRequest"), "SIP", "Application is not active. Cannot send SIP message!");
            // discard the request since it comes from the device in non active state.
            return;
        }

        // do not send new GetMessagesRequest if one is already in the pipeline
        if (request.getType() == 13) {
            // The scan covers the whole map, including a type 13 request that is already in
            // flight, and any existing one blocks the new one.
            for (Map.Entry<String, RequestHolder<?, ?>> entry : requestQueue.entrySet()) {
                if (entry.getValue().request != null && entry.getValue().request.getType() == 13) {
                    Logger.w(create(CLASS_NAME, "handleAddRequest"), "SIP", "Ignoring GetNewMessagesRequest because there already is one present");
                    // The duplicate is dropped, but the queue is still pushed forward so that this
                    // event is not spent without a send attempt.
                    trySendNextRequest(false);
                    return;
                }
            }
        }
        // put the request into queue at the end
        String uuid = request.uuid;
        // Logs category, method and concrete class, which tells apart requests that share a uuid
        // scheme.
        Logger.i(create(CLASS_NAME, "handleAddRequest"), "SIP", new StringBuilder("handleAddRequest: {uuid:").append(uuid).append(", type:").append(request.getCategory()).append(", method:").append(request.getMethod()).append(", class:").append(request.getClass().getName()).append("}").toString());

        // On a repeated uuid the first holder keeps its place and its callback, and the new holder
        // is discarded.
        if (!requestQueue.containsKey(uuid)) {
            requestQueue.put(uuid, requestHolder);
        } else {
            Logger.d(create(CLASS_NAME, "handleAddRequest"), "SIP", "handleAddRequest: request already here uuid=" + uuid);
        }
        // Called even for a repeated uuid; it returns at once while another request is in flight.
        trySendNextRequest(false);
    }

    /**
     * Adds a SIP response message to be sent to incoming queue.
     *
     * @param data response
     */
    public void handleAddResponse(Object data) {
        // Responses are sent one at a time in arrival order; the payload must be a ResponseHolder.
        ResponseHolder responseHolder = (ResponseHolder) data;
        incomingQueue.add(responseHolder);

        // The new response is sent only if it is the only element. For example, with A being sent
        // and B added, the size is 2, so B waits until handleRemoveResponse removes A and sends B.
        if (incomingQueue.size() == 1) {
            // no response is being sent because the list was empty
            sipConnection.sendResponse(responseHolder);
        }
    }

    /**
     * Event handler function to handle the case when network state is changed.
     */
    public void handleChangeNetworkState() {
        // Reacts to a network change only when always-connected mode is on and the channel is
        // closed.
        Logger.d(create(CLASS_NAME, "handleChangeNetworkState"), "SIP", "handleChangeNetworkState called");
        boolean isChannelSipClosed = sipConnection.isChannelClosed();
        boolean isAlwaysConnectedModeFlavor = DeviceRegistrationChecker.getInstance().isAlwaysConnectedFlavor(AppContext.getContext());
        boolean remoteAlwaysConnectedMode = NotificationConfig.getPreferences(AppContext.getContext()).getBoolean("AlwaysConnected", false);
        Logger.d(create(CLASS_NAME, "handleChangeNetworkState"), "SIP", "handleChangeNetworkState called with ( remoteAlwaysConnectedMode = " + remoteAlwaysConnectedMode + " , isChannelSipClosed = " + isChannelSipClosed + " )");
        // Either the flavor or the stored preference enables the reconnect, matching the condition
        // in trySendNextRequest.
        if ((isAlwaysConnectedModeFlavor || remoteAlwaysConnectedMode) && isChannelSipClosed) {
            Logger.d(create(CLASS_NAME, "handleChangeNetworkState"), "SIP", "handleChangeNetworkState : unregisterNetworkReceiver");
            // The SipConnection network receiver is unregistered before RECONNECT is posted; the
            // reconnect then goes through the handler instead of running inline.
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.SipConnection);
            sendEvent(Event.RECONNECT, null);
        }
    }

    /**
     * Empty request and response queue
     *
     * @param data if true, clear both queues, if false clear only response queue
     */
    public void handleClearQueue(Object data) {
        // The payload must be a non-null Boolean, since the cast unboxes it. TRUE also drops every
        // queued request and resets connectionRequested so that the next connect starts fresh.
        if ((boolean) data) {
            requestQueue.clear();

            // force fresh connection
            sipConnection.connectionRequested = false;
        }

        // In both modes the incoming queue and the in-flight uuid are cleared; with FALSE the
        // in-flight request stays at the head of requestQueue, so the next trySendNextRequest
        // sends it again.
        incomingQueue.clear();
        mCurrentRequestUuid = null;
        // The disconnect runs after the bookkeeping, so anything triggered by it finds the cleared
        // state.
        sipConnection.disconnect();

        // Only the incoming wake lock is released here; the SipManager lock taken by sendEvent is
        // left to releaseWakeLockIfIdle.
        WakeLockManager wakeLockManager = WakeLockManager.getInstance(AppContext.getContext());
        // release device incoming wake lock if it was acquired
        wakeLockManager.release(WakeLockManager.RegisteredComponent.SipManagerIncoming);
    }

    /**
     * Event handler function to update disconnection status.
     */
    public void handleDisconnectForWebChat() {
        // Marks the disconnect as pending instead of disconnecting now.
        Logger.d(create(CLASS_NAME, "handleDisconnectForWebChat"), "WEBCHAT", "set shouldDisconnect to true and try send next request...");
        // The flag stays set while requests remain; trySendNextRequest acts on it only once the
        // queue is empty, after the foreground and screen checks.
        shouldDisconnect = true;
        trySendNextRequest(false);
    }

    /**
     * Event handler function to send DoubleCRLF signal.
     */
    public void handleDoubleCRLF() {

        // reconnect first if the channel is closed
        handleReconnect();

        // handleReconnect only queues a session request, so this check sees the stack as it is
        // now; if the stack is not alive, no keep-alive is sent for this event.
        SIPTransactionStack sipStack = sipConnection.sipStack;
        if (sipStack != null && sipStack.isAlive()) {
            Logger.d(create("SipConnection", "sendDoubleCRLF"), "SIP|KEEP_ALIVE", "send double CRLF is running...");
            // Only the first listening point from the stack receives the double CRLF.
            Iterator<?> listeningPointIterator = sipConnection.sipStack.getListeningPoints();
            if (listeningPointIterator != null && listeningPointIterator.hasNext()) {
                ListeningPointImpl listeningPoint = (ListeningPointImpl) listeningPointIterator.next();
                try {
                    // Errors are logged and swallowed, so a failed keep-alive does not reach
                    // handleMessage's catch, which would clear the incoming queue and the current
                    // request.
                    listeningPoint.sendDoubleCRLF();
                } catch (Exception e) {
                    Logger.e(create("SipConnection", "sendDoubleCRLF"), e, "SIP", "Error ");
                }
            }
        }
    }

    /**
     * Event handler on error response form server or error session.
     *
     * @param data request holder object
     */
    public void handleError(Object data) {
        // The payload may be null, in which case only handleClearQueue(false) runs and no
        // callbacks are made.
        RequestHolder<?, ?> requestHolder = (RequestHolder<?, ?>) data;
        // Logs whether the stack is alive and whether the connection was authenticated when the
        // error arrived.
        Logger.d(create(CLASS_NAME, "handleError"), "SIP", new StringBuilder("handle connection error with SipConnection isAlive = ").append(sipConnection.sipStack != null && sipConnection.sipStack.isAlive()).append(" and SipConnection isAuthenticated = ").append(sipConnection.authenticated).toString());
        //clear queue and current request
        handleClearQueue(false);

        // By now the incoming queue and the current uuid are cleared and the connection is closed,
        // but requestQueue still holds every request.
        if (requestHolder != null) {

            Logger.d(create(CLASS_NAME, "handleError"), "SIP", new StringBuilder("handle connection error : holder not null with errorCode : ").append(requestHolder.errorCode).toString());
            //return error response to current request
            if (requestHolder.callback != null) {
                // get the first blocking request from queue
                requestHolder = null;
                // Only the first blocking request in queue order is chosen; the loop breaks at the
                // first match.
                if (requestQueue.size() > 0) {
                    for (Map.Entry<String, RequestHolder<?, ?>> entry : requestQueue.entrySet()) {
                        RequestHolder<?, ?> tmpRequestHolder = entry.getValue();
                        if (tmpRequestHolder.request != null) {
                            if (tmpRequestHolder.request.isBlocking()) {
                                requestHolder = tmpRequestHolder;
                                break;
                            }
                        }
                    }
                }

                //responding with error response to to blocked request
                if (requestHolder != null) {
                    if (requestHolder.callback != null) {
                        // The blocking request gets result 2 and is then removed with
                        // handleRemoveRequestFromQueue, which also cancels its persisted copy.
                        requestHolder.callback.onResult(2, requestHolder);
                    }
                    handleRemoveRequestFromQueue(requestHolder.request.uuid);
                }


                // if this request not managed by retry then call callback method
                requestHolder = (RequestHolder<?, ?>) data;
                // The failed request itself: a type outside the retry set always gets result 2.
                // Inside the set, error codes 23, 17 and 24 skip the callback; for example type 7
                // with code 17 gets none, while type 7 with another code gets result 2.
                boolean isRequestManagedByRetry = isRequestManagedByRetry(requestHolder.request);
                Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : isRequestManagedByRetry = " + isRequestManagedByRetry);
                if (!isRequestManagedByRetry) {
                    // if this request not managed by retry then call callback method with TYPE_ERROR result
                    Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : send TYPE_ERROR result with AccessNetCallBack");
                    requestHolder.callback.onResult(2, requestHolder);
                } else {
                    switch (requestHolder.errorCode) {
                        case 23:
                        case 17:
                        case 24:
                            break;
                        default:
                            Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : send TYPE_ERROR result with AccessNetCallBack");
                            requestHolder.callback.onResult(2, requestHolder);
                            break;
                    }
                }
            }

            // see if there is a waiting logout request in the request queue
            // if yes, then this logout request must be removed from request queue
            RequestHolder<?, ?> logoutRequestHolder = getLogoutRequestHolderFromSipQueue(requestQueue);
            // The logout holder's callback gets result 2 unless the failed request is that same
            // logout request, and the logout request is always removed, which also cancels it.
            if (logoutRequestHolder != null) {
                SipRequest logoutRequest = logoutRequestHolder.request;

                Logger.d(create(CLASS_NAME, "handleError"), "SIP", new StringBuilder("handle connection error : logoutRequestHolder.getAccessNetCallBack() = ").append(logoutRequestHolder.callback).toString());
                if (logoutRequestHolder.callback != null) {
                    if (!requestHolder.request.uuid.equals(logoutRequest.uuid)) {
                        Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : send TYPE_ERROR result with AccessNetCallBack for Logout Request");
                        logoutRequestHolder.callback.onResult(2, requestHolder);
                    }
                }

                Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : remove logoutRequest from queue");
                handleRemoveRequestFromQueue(logoutRequest.uuid);
            }

            // see if there is a waiting logout Message display request in the saved requestQueue
            // if yes, then this logout Message display request must be removed from request queue and failed request
            RequestHolder<?, ?> logoutMessageDisplayRequestHolder = getLogoutMessageDisplayHolderFromQueue(requestQueue);
            // Matched by the uuid stored in preferences; its callback gets result 2 with no uuid
            // check, and it is removed with handleRemoveRequest, which drops the status entry
            // instead of cancelling.
            if (logoutMessageDisplayRequestHolder != null) {
                SipRequest logoutMsgDisplayRequest = logoutMessageDisplayRequestHolder.request;

                Logger.d(create(CLASS_NAME, "handleError"), "SIP", new StringBuilder("handle connection error : logoutMessageDisplayRequest.getAccessNetCallBack() = ").append(logoutMessageDisplayRequestHolder.callback).toString());
                if (logoutMessageDisplayRequestHolder.callback != null) {
                    Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : send TYPE_ERROR result with AccessNetCallBack for logout Message Display Request");
                    logoutMessageDisplayRequestHolder.callback.onResult(2, requestHolder);
                }

                Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : remove logout Message Display Request from queue and failed request");
                handleRemoveRequest(logoutMsgDisplayRequest.uuid);
            }

            // user Disconnect request
            RequestHolder<?, ?> userDisconnectRequestHolder = getUserDisconnectRequestHolderFromSipQueue(requestQueue);
            // Same pattern as the logout request: a type 35 request gets result 2 unless it is the
            // failed request, then it is removed and cancelled.
            if (userDisconnectRequestHolder != null) {
                SipRequest logoutRequest = userDisconnectRequestHolder.request;

                Logger.d(create(CLASS_NAME, "handleError"), "SIP", new StringBuilder("handle connection error : userDisconnectRequestHolder.getAccessNetCallBack() = ").append(userDisconnectRequestHolder.callback).toString());
                if (userDisconnectRequestHolder.callback != null) {
                    if (!requestHolder.request.uuid.equals(logoutRequest.uuid)) {
                        Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : send TYPE_ERROR result with AccessNetCallBack for userDisconnect Request");
                        userDisconnectRequestHolder.callback.onResult(2, requestHolder);
                    }
                }

                Logger.d(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : remove userDisconnect Request from queue");
                handleRemoveRequestFromQueue(logoutRequest.uuid);
            }

            // Codes 23, 17 and 24 move the state to IDLE and send event 6 through SipEventCenter;
            // other codes leave the connection state as it is.
            switch (requestHolder.errorCode) {
                case 23:
                case 17:
                case 24:
                    // notify that connection with server is closed
                    Logger.i(create(CLASS_NAME, "handleError"), "SIP", "handle connection error : notify NETWORK_SIP_CONNECTION_CLOSED");
                    setCurrentConnectionState("IDLE");
                    SipEventCenter.getInstance().dispatcher.sendEvent(new SipEventMessage(6, null));
                    break;
            }
        }
    }

    /**
     * Tells whether a failed request is retried later instead of reporting the error
     *
     * @param request the request
     * @return true if the request type is managed by retry
     */
    private static boolean isRequestManagedByRetry(@Nullable SipRequest request) {
        // A null request counts as not retried, so handleError reports result 2 for it.
        if (request == null) {
            Logger.e(create("RequestHelper", "isRequestManagedByRetry"), "REQUEST", "Request is null");
            return false;
        }
        // Fifteen request types are in the retry set; for them handleError leaves out the error
        // callback on codes 23, 17 and 24.
        int type = request.getType();
        return type == 17 || type == 7 || type == 2 || type == 9 || type == 8 || type == 22
                || type == 4 || type == 25 || type == 23 || type == 6 || type == 12 || type == 18
                || type == 24 || type == 1 || type == 34;
    }

    /**
     * @return the first logout request (type 16) of the queue, or null
     */
    @Nullable
    private RequestHolder<?, ?> getLogoutRequestHolderFromSipQueue(@Nullable Map<String, RequestHolder<?, ?>> queue) {
        // Returns the first type 16 holder in insertion order; a null or empty map yields null.
        if (queue != null && queue.size() > 0) {
            for (Map.Entry<String, RequestHolder<?, ?>> entry : queue.entrySet()) {
                RequestHolder<?, ?> holder = entry.getValue();
                if (holder.request.getType() == 16) {
                    Logger.d(create(CLASS_NAME, "getLogoutRequestHolderFromSipQueue"), "SIP", "Exist logout request in request queue");
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * @return the queued request whose uuid is the stored logout message display uuid, or null
     */
    @Nullable
    private RequestHolder<?, ?> getLogoutMessageDisplayHolderFromQueue(@NonNull Map<String, RequestHolder<?, ?>> queue) {
        // The target uuid comes from the "logout_message_display_uuid" preference instead of from
        // the request type, and the search runs only when a uuid is stored.
        String logoutRequestUuid = NotificationConfig.getPreferences(AppContext.getContext()).getString("logout_message_display_uuid", "");
        Logger.d(create(CLASS_NAME, "getLogoutMessageDisplayHolderFromQueue"), "SIP", "logoutRequestUUID = " + logoutRequestUuid);
        if (!StringHelper.isEmpty(logoutRequestUuid) && queue.size() > 0) {
            Logger.d(create(CLASS_NAME, "getLogoutMessageDisplayHolderFromQueue"), "SIP", new StringBuilder("mRequestQueue.size = ").append(queue.size()).toString());
            for (Map.Entry<String, RequestHolder<?, ?>> entry : queue.entrySet()) {
                RequestHolder<?, ?> holder = entry.getValue();
                Logger.d(create(CLASS_NAME, "getLogoutMessageDisplayHolderFromQueue"), "SIP", new StringBuilder("request uuid = ").append(holder.request.uuid).toString());
                // Matches on the exact uuid string, so at most the first holder with that uuid is
                // returned.
                if (holder.request.uuid.equals(logoutRequestUuid)) {
                    Logger.d(create(CLASS_NAME, "getLogoutMessageDisplayHolderFromQueue"), "SIP", "Exist logout Message display request in request queue");
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * @return the first user disconnect request (type 35) of the queue, or null
     */
    @Nullable
    private RequestHolder<?, ?> getUserDisconnectRequestHolderFromSipQueue(@Nullable Map<String, RequestHolder<?, ?>> queue) {
        // Same search as the logout lookup, but for type 35.
        if (queue != null && queue.size() > 0) {
            for (Map.Entry<String, RequestHolder<?, ?>> entry : queue.entrySet()) {
                RequestHolder<?, ?> holder = entry.getValue();
                if (holder.request.getType() == 35) {
                    Logger.d(create(CLASS_NAME, "getUserDisconnectRequestHolderFromSipQueue"), "SIP", "Exist user disconnect request in request queue");
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Force apply new connection if user not disconnectedForWebChat
     * And if user disconnectedForWebChat then apply new connection only if
     * current connection state of the app is IDLE
     */
    public void handleForceConnect() {
        // The stored flag set by the webchat disconnect in trySendNextRequest picks the branch.
        final boolean disconnectedForWebChat = NotificationConfig.getPreferences(AppContext.getContext()).getBoolean("disconnected_for_webchat_synchronization", false);
        if (disconnectedForWebChat) {
            final String currentConnectionState;
            // The state is read under the lock that guards setCurrentConnectionState, so a state
            // being written on another thread is not seen half-updated.
            synchronized (this) {
                currentConnectionState = mCurrentConnectionState;
            }
            Logger.d(create(CLASS_NAME, "handleForceConnect"), "SIP", "[softDisconnectedReceived : " + disconnectedForWebChat + ", currentConnectionState : " + currentConnectionState + "]");
            // After a webchat disconnect, a forced connect is allowed only from IDLE; it clears
            // the flag and queues a new session request with persistent left at its default,
            // unlike the other reconnect paths.
            if ("IDLE".equals(currentConnectionState)) {
                NotificationConfig.getPreferences(AppContext.getContext()).putBoolean("disconnected_for_webchat_synchronization", false);
                // getInstance returns this same object when this manager is the singleton.
                final SipManager sipManager = SipManager.getInstance();
                ConversationSession connectionSession = new ConversationSession(AppContext.getContext());
                AccessNetCallback<ConversationSession, Object> accessNetCallBack = new AccessNetCallback<>();
                ReconnectListener onSuccess = new ReconnectListener();
                RequestHolder<ConversationSession, Object> requestHolder = new RequestHolder<>(connectionSession, accessNetCallBack, onSuccess);
                sipManager.addRequest(requestHolder);
            }
        } else {
            // Without the webchat flag it posts RECONNECT, and handleReconnect acts only when the
            // channel is closed.
            reconnect();
        }
    }

    /**
     * Event handler for incoming request.
     *
     * @param data data
     */
    public void handleIncomingRequest(Object data) {
        // On entry, incomingQueue is cleared when incomingStuck is false and kept when it is true;
        // the flag is then reset for this request.
        if (!incomingStuck) {
            Logger.w(create(CLASS_NAME, "handleIncomingRequest"), "SIP", "Previously received messages are stuck. Discard them");
            incomingQueue.clear();
        }

        // The flag is set back to true below only when no task can be built.
        incomingStuck = false;

        Context appContext = AppContext.getContext();
        ReceiveTask task = null;
        RequestEvent requestEvent = (RequestEvent) data;
        // Don't treat incoming requests if the application is not active
        if ("DEVICE_SECURED".equals(SecurityStatusProvider.INSTANCE.getStatus(AppContext.getContext()))) {
            // The listener is an anonymous ReceiveTask.Listener that overrides nothing.
            task = buildTask(appContext, requestEvent, new ReceiveTask.Listener() {
            });
        } else {
            Logger.w(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "Application is not active to receive SIP message!");
        }

        // A null task means either the device check failed or buildTask did not recognise the
        // request; both cases get the same refusal.
        if (task == null) {
            Logger.w(create(CLASS_NAME, "handleIncomingRequest"), "SIP", new StringBuilder("Unrecognized request received : ").append(requestEvent.getRequest().toString()).toString());

            // make sure we won't push the incoming data to the application to avoid any data mess
            incomingStuck = true;

            String response = buildRefusedResponse(null);
            // Status 488 with the refused JSON body; it is posted as ADD_RESPONSE, so it joins
            // incomingQueue behind any response already being sent.
            ResponseHolder responseHolder = new ResponseHolder(requestEvent, 488, response);
            sendEvent(Event.ADD_RESPONSE, responseHolder);
        } else {
            WakeLockManager wakeLockManager = WakeLockManager.getInstance(AppContext.getContext());
            // The incoming wake lock is held while the task runs; in this file it is released only
            // by handleClearQueue.
            wakeLockManager.acquire(WakeLockManager.RegisteredComponent.SipManagerIncoming);

            Logger.d(create(CLASS_NAME, "handleIncomingRequest"), "SIP", "ReceiveTask built successfully. Execute it.");
            // The task runs on the shared executor, off the handler thread, so the handler can go
            // on to the next event at once.
            AppContext.taskExecutor.executor.execute(task);
        }
    }

    /**
     * Builds the task handling an incoming request from its message type headers.
     *
     * @return the task, or null if the message type is not handled
     */
    @Nullable
    private static ReceiveTask buildTask(@NonNull Context context, @Nullable RequestEvent requestEvent, @NonNull ReceiveTask.Listener listener) {
        // Throws on a null event; from handleIncomingRequest the exception ends in handleMessage's
        // catch.
        if (requestEvent == null) {
            throw new RuntimeException("request event is null");
        }
        Request request = requestEvent.getRequest();
        // The MessageType header is required; without it getHeader returns null and the cast and
        // call throw, which handleMessage's catch handles by clearing the incoming queue.
        String messageType = ((ExtensionHeader) request.getHeader("MessageType")).getValue();
        String mediaType;
        // MediaType is optional and stays null when absent, which makes a DISPLAY message
        // unrecognised.
        if (request.getHeader("MediaType") != null) {
            mediaType = ((ExtensionHeader) request.getHeader("MediaType")).getValue();
        } else {
            mediaType = null;
        }
        String serviceMessageType;
        // ServiceMessageType is read only when MessageType is SERVICE in any letter case;
        // otherwise it stays null and every service comparison below fails.
        if ("SERVICE".equalsIgnoreCase(messageType)) {
            serviceMessageType = ((ExtensionHeader) request.getHeader("ServiceMessageType")).getValue();
        } else {
            serviceMessageType = null;
        }
        Logger.i(create("ReceiveTaskBuilder", "buildTask"), "SIP", " incoming message with  MessageType=" + messageType + " and serviceMessageType=" + serviceMessageType);

        ReceiveTask task;
        // DISPLAY is compared case-sensitively, while the media type is matched case-insensitively
        // against 17 names; for example "Image" passes but a missing or unlisted media type
        // returns null.
        if ("DISPLAY".equals(messageType)) {
            // only known media types are displayed
            if (mediaType != null && ("text".equalsIgnoreCase(mediaType) || "image".equalsIgnoreCase(mediaType)
                    || "video".equalsIgnoreCase(mediaType) || "contact".equalsIgnoreCase(mediaType)
                    || "file".equalsIgnoreCase(mediaType) || "event".equalsIgnoreCase(mediaType)
                    || "audio".equalsIgnoreCase(mediaType) || "location".equalsIgnoreCase(mediaType)
                    || "locations".equalsIgnoreCase(mediaType) || "youtube".equalsIgnoreCase(mediaType)
                    || "link".equalsIgnoreCase(mediaType) || "news".equalsIgnoreCase(mediaType)
                    || "clipaudio".equalsIgnoreCase(mediaType) || "settings".equalsIgnoreCase(mediaType)
                    || "emergencyalert".equalsIgnoreCase(mediaType) || "valviro".equalsIgnoreCase(mediaType)
                    || "ambientlistening".equalsIgnoreCase(mediaType))) {
                task = new DisplayMessageTask(context, requestEvent, listener);
                Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "Task built for type : " + messageType);
                return task;
            }
            // An unlisted media type returns null here and is never tested against the service
            // types.
            return null;
        } else if ("ContactListResponse".equals(serviceMessageType)) {
            // These first four service types return right away; the rest fall through to the
            // shared log and return at the end.
            task = new ContactListResponseTask(context, requestEvent, listener);
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "Task built for type : " + messageType);
            return task;
        } else if ("DeliveryReport".equals(serviceMessageType)) {
            task = new DeliveryReportTask(context, requestEvent, listener);
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "Task built for type : " + messageType);
            return task;
        } else if ("AckMessages".equals(serviceMessageType)) {
            task = new AckMessagesTask(context, requestEvent, listener);
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "Task built for type : " + messageType);
            return task;
        }

        // Each service type maps to one task class by exact, case-sensitive comparison.
        if ("Configuration".equals(serviceMessageType)) {
            task = new ConfigurationTask(context, requestEvent, listener);
        } else if ("GroupQuit".equals(serviceMessageType)) {
            task = new GroupQuitTask(context, requestEvent, listener);
        } else if ("DeleteMessage".equals(serviceMessageType)) {
            task = new DeleteMessageTask(context, requestEvent, listener);
        } else if ("DeleteConversation".equals(serviceMessageType)) {
            task = new DeleteConversationTask(context, requestEvent, listener);
        } else if ("ReadMessages".equals(serviceMessageType)) {
            task = new ReadMessagesTask(context, requestEvent, listener);
        } else if ("Disconnect".equals(serviceMessageType)) {
            task = new DisconnectTask(context, requestEvent, listener);
        } else if ("VoipSessionInvitation".equals(serviceMessageType)) {
            task = new VoipSessionInvitationTask(context, requestEvent, listener);
        } else if ("VoipSessionEnd".equals(serviceMessageType)) {
            task = new VoipSessionEndTask(context, requestEvent, listener);
        } else if ("SubscriberDataRequest".equals(serviceMessageType)) {
            task = new SubscriberDataRequestTask(context, requestEvent, listener);
        } else if ("VoipSessionInvitationAnswered".equals(serviceMessageType)) {
            task = new VoipSessionInvitationAnsweredTask(context, requestEvent, listener);
        } else if ("NotifyPrevious".equals(serviceMessageType)) {
            task = new NotifyPreviousTask(context, requestEvent, listener);
        } else if ("ConversationsList".equals(serviceMessageType)) {
            task = new ConversationsListTask(context, requestEvent, listener);
        } else if ("MessagesList".equals(serviceMessageType)) {
            task = new MessagesListTask(context, requestEvent, listener);
        } else if ("EmergencyAlertAcknowledged".equals(serviceMessageType)) {
            task = new EmergencyAlertAcknowledgedTask(context, requestEvent, listener);
        } else if ("EmergencyAlertOff".equals(serviceMessageType)) {
            task = new EmergencyAlertOffTask(context, requestEvent, listener);
        } else if ("SubscriberDataUpdateResponse".equals(serviceMessageType)) {
            task = new SubscriberDataUpdateResponseTask(context, requestEvent, listener);
        } else if ("ExternalData".equals(serviceMessageType)) {
            task = new ExternalDataTask(context, requestEvent, listener);
        } else if (serviceMessageType != null && serviceMessageType.startsWith("Process")) {
            if ("ProcessTemplates".equals(serviceMessageType)) {
                task = new TemplatesTask(context, requestEvent, listener);
            } else if ("ProcessTemplateFavorites".equals(serviceMessageType)) {
                task = new TemplateFavoritesTask(context, requestEvent, listener);
            } else if ("ProcessUpdateSuccess".equals(serviceMessageType)) {
                task = new UpdateSuccessTask(context, requestEvent, listener);
            } else if ("ProcessUpdateFailure".equals(serviceMessageType)) {
                task = new UpdateFailureTask(context, requestEvent, listener);
            } else if ("ProcessOwnerRequestSuccess".equals(serviceMessageType)) {
                task = new OwnerRequestSuccessTask(context, requestEvent, listener);
            } else if ("ProcessOwnerRequestFailure".equals(serviceMessageType)) {
                task = new OwnerRequestFailureTask(context, requestEvent, listener);
            } else if ("ProcessUpdated".equals(serviceMessageType)) {
                task = new UpdatedTask(context, requestEvent, listener);
            } else if ("ProcessOwnerChanged".equals(serviceMessageType)) {
                task = new OwnerChangedTask(context, requestEvent, listener);
            } else if ("ProcessCancelScheduleSuccess".equals(serviceMessageType)) {
                task = new CancelScheduleSuccessTask(context, requestEvent, listener);
            } else if ("ProcessCancelScheduleFailure".equals(serviceMessageType)) {
                task = new CancelScheduleFailureTask(context, requestEvent, listener);
            } else if ("ProcessCancelRepeatSuccess".equals(serviceMessageType)) {
                task = new CancelRepeatSuccessTask(context, requestEvent, listener);
            } else if ("ProcessCancelRepeatFailure".equals(serviceMessageType)) {
                task = new CancelRepeatFailureTask(context, requestEvent, listener);
            } else if ("ProcessSyncRead".equals(serviceMessageType)) {
                task = new SyncReadTask(context, requestEvent, listener);
            } else if ("ProcessSyncDeleted".equals(serviceMessageType)) {
                task = new SyncDeletedTask(context, requestEvent, listener);
            } else if ("ProcessTemplateSettingsRequest".equals(serviceMessageType)) {
                task = new TemplateSettingsRequestTask(context, requestEvent, listener);
            } else if ("ProcessTemplateRecent".equals(serviceMessageType)) {
                task = new TemplateRecentTask(context, requestEvent, listener);
            } else if ("ProcessSyncDueDateRead".equals(serviceMessageType)) {
                task = new SyncDueDateReadTask(context, requestEvent, listener);
            } else if ("ProcessPdfFailure".equals(serviceMessageType)) {
                task = new PdfFailureTask(context, requestEvent, listener);
            } else if ("ProcessPdfReady".equals(serviceMessageType)) {
                task = new PdfReadyTask(context, requestEvent, listener);
            } else if ("ProcessExtendRepeatSuccess".equals(serviceMessageType)) {
                task = new ExtendRepeatSuccessTask(context, requestEvent, listener);
            } else if ("ProcessExtendRepeatFailure".equals(serviceMessageType)) {
                task = new ExtendRepeatFailureTask(context, requestEvent, listener);
            } else if ("ProcessSyncLastRepeatRead".equals(serviceMessageType)) {
                task = new SyncLastRepeatReadTask(context, requestEvent, listener);
            } else if ("ProcessSyncOverwrittenOwnerRead".equals(serviceMessageType)) {
                task = new SyncOverwrittenOwnerReadTask(context, requestEvent, listener);
            } else if ("ProcessDuplicateValuesSuccess".equals(serviceMessageType)) {
                task = new DuplicateValuesSuccessTask(context, requestEvent, listener);
            } else if ("ProcessDuplicateValuesFailure".equals(serviceMessageType)) {
                task = new DuplicateValuesFailureTask(context, requestEvent, listener);
            } else if ("ProcessesList".equals(serviceMessageType)) {
                task = new ProcessesListTask(context, requestEvent, listener);
            } else if ("ProcessAboutToBeCancelled".equals(serviceMessageType)) {
                task = new AboutToBeCancelledTask(context, requestEvent, listener);
            } else {
                task = null;
            }
        } else if ("CloudStorageQuotaStatus".equals(serviceMessageType)) {
            // Names without the prefix continue here; each branch only builds its task.
            task = new CloudStorageQuotaStatusTask(context, requestEvent, listener);
        } else if ("CugSettingsFrequent".equals(serviceMessageType)) {
            task = new CugSettingsFrequentTask(context, requestEvent, listener);
        } else if ("CugSettingsRare".equals(serviceMessageType)) {
            task = new CugSettingsRareTask(context, requestEvent, listener);
        } else if ("CugGroups".equals(serviceMessageType)) {
            task = new CugGroupsTask(context, requestEvent, listener);
        } else if ("CugSubscribers".equals(serviceMessageType)) {
            task = new CugSubscribersTask(context, requestEvent, listener);
        } else if ("CugGroupsMembership".equals(serviceMessageType)) {
            task = new CugGroupsMembershipTask(context, requestEvent, listener);
        } else if ("GroupExpectedDeliveryReport".equals(serviceMessageType)) {
            task = new GroupExpectedDeliveryReportTask(context, requestEvent, listener);
        } else if ("PlayedAudioclips".equals(serviceMessageType)) {
            task = new PlayedAudioclipsTask(context, requestEvent, listener);
        } else if ("ReadReceiptConfirmation".equals(serviceMessageType)) {
            task = new ReadReceiptConfirmationTask(context, requestEvent, listener);
        } else if ("BeaconNamespaces".equals(serviceMessageType)) {
            task = new BeaconNamespacesTask(context, requestEvent, listener);
        } else if ("FilterUpdate".equals(serviceMessageType)) {
            task = new FilterUpdateTask(context, requestEvent, listener);
        } else if ("RoleIconList".equals(serviceMessageType)) {
            // For these admin, role and rules types the received name is logged before the task is
            // built.
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "ROLE_ICON_LIST Received : " + serviceMessageType);
            task = new RoleIconListTask(context, requestEvent, listener);
        } else if ("AddConversationAdmin".equals(serviceMessageType)) {
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "ADD_CONVERSATION_ADMIN Received : " + serviceMessageType);
            task = new AddConversationAdminTask(context, requestEvent, listener);
        } else if ("RemoveConversationAdmin".equals(serviceMessageType)) {
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "REMOVE_CONVERSATION_ADMIN Received : " + serviceMessageType);
            task = new RemoveConversationAdminTask(context, requestEvent, listener);
        } else if ("DeleteSubscribers".equals(serviceMessageType)) {
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "DELETE_SUBSCRIBERS Received : " + serviceMessageType);
            task = new DeleteSubscribersTask(context, requestEvent, listener);
        } else if ("RemoveRecipientsFromConversation".equals(serviceMessageType)) {
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "REMOVE_RECIPIENTS_FROM_CONVERSATION Received : " + serviceMessageType);
            task = new RemoveRecipientsFromConversationTask(context, requestEvent, listener);
        } else if ("MyRulesPackageList".equals(serviceMessageType)) {
            Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "MY_RULES_PACKAGE_LIST Received : " + serviceMessageType);
            task = new MyRulesPackageListTask(context, requestEvent, listener);
        } else if ("CloseConversation".equals(serviceMessageType)) {
            task = new CloseConversationTask(context, requestEvent, listener);
        } else {
            // An unknown service type, or a null one, returns null, so the caller refuses the
            // request with 488.
            Logger.e(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "The received message type is not recognized by client!");
            return null;
        }
        // Reached for every branch after the first four, including the unknown "Process" name
        // whose task is null.
        Logger.d(create("ReceiveTaskBuilder", "buildTask"), "SIP|SIP_REQUEST", "Task built for type : " + messageType);
        return task;
    }

    /**
     * Event handler for removing pending response.
     *
     * @param data response
     */
    public void handleRemoveResponse(Object data) {
        // data may be null
        ResponseHolder responseHolder = (ResponseHolder) data;
        // The answered request is stored in PendingMessageStore before the response is removed; a
        // null payload skips the store.
        if (responseHolder != null) {
            RequestEvent evt = responseHolder.event;
            if (evt != null) {
                Request req = evt.getRequest();
                PendingMessageStore.getInstance().store(AppContext.getContext(), req);
            }
        }

        // remove last pending message
        incomingQueue.remove(responseHolder);

        // send next pending response
        if (!incomingQueue.isEmpty()) {
            // Sends the next waiting response; together with the size check in handleAddResponse
            // this keeps one response in flight at a time.
            final ResponseHolder nextPendingResponse = incomingQueue.iterator().next();
            sipConnection.sendResponse(nextPendingResponse);
        }
    }

    /**
     * Event handler for a finished request.
     *
     * @param data request holder
     */
    public void handleOutgoingRequestCompleted(Object data) {
        // Runs for NORMAL_FAILED: the callback gets result 1 and the status goes to 0, but the
        // in-flight uuid is left for OUTGOING_REQUEST_COMPLETED to clear.
        RequestHolder<?, ?> requestHolder = (RequestHolder<?, ?>) data;

        if (requestHolder.callback != null) {
            requestHolder.callback.onResult(1, requestHolder);
        }
        RequestStatusManager.getInstance().setStatus(AppContext.getContext(), requestHolder.request.uuid, 0);
    }

    /**
     * Event handler to clear the processing request and try to wake up the manager to send next request
     *
     * @param data Uuid of request to clear
     */
    public void handleClearCurrentRequest(Object data) {
        // The payload must be a non-null uuid String, since equals is called on it.
        String uuid = (String) data;
        // A uuid that does not match leaves the current request in place, and trySendNextRequest
        // then returns early because that request is still in flight.
        if (!uuid.equals(mCurrentRequestUuid)) {
            Logger.e(create(CLASS_NAME, "clearCurrentRequest"), "SIP", "clearCurrentRequest for an unknown request");
        } else {
            // containsKey can be true with a null value only if a null holder was stored, which is
            // the case handled just below.
            if (requestQueue.containsKey(mCurrentRequestUuid)) {
                // get requestHolder from queue
                RequestHolder<?, ?> requestHolder = requestQueue.get(mCurrentRequestUuid);
                // if not found nothing to do
                if (requestHolder == null) {
                    Logger.w(create(CLASS_NAME, "clearCurrentRequest"), "SIP", new StringBuilder("requestHolder is null for uuid=").append(mCurrentRequestUuid).toString());
                    mCurrentRequestUuid = null;
                } else {//cancel this request
                    // A completed request is cancelled in persistence and removed, then the
                    // current uuid is cleared so the next one can go.
                    NotificationConfig.cancelRequest(requestHolder);
                    requestQueue.remove(mCurrentRequestUuid);
                    mCurrentRequestUuid = null;
                }
            } else {
                // Already removed, for example by handleRemoveRequest; the uuid is still cleared
                // so the queue does not stall.
                Logger.d(create(CLASS_NAME, "clearCurrentRequest"), "SIP", new StringBuilder("Current request not found in queue for uuid=").append(mCurrentRequestUuid).toString());
                mCurrentRequestUuid = null;
            }
        }
        // Called on every path, so a completion always tries to send the next request.
        trySendNextRequest(false);
    }

    /**
     * Event handler function to force reconnect to server.
     */
    public void handleReconnect() {
        // check if channel is closed
        boolean isChannelSipClosed = sipConnection.isChannelClosed();
        // Only a closed channel leads to a new connection; an open one is left untouched.
        Logger.d(create(CLASS_NAME, "handleReconnect"), "SIP", "handleReconnect : isChannelSipClosed = " + isChannelSipClosed);
        // reconnect only if channel is already closed
        if (isChannelSipClosed) {
            // The session request goes through addRequest, so it is appended behind any requests
            // already queued and passes the same checks in handleAddRequest.
            ConversationSession connectionSession = new ConversationSession(AppContext.getContext());
            connectionSession.persistent = false;
            AccessNetCallback<ConversationSession, Object> accessNetCallBack = new AccessNetCallback<>();
            ReconnectListener onSuccess = new ReconnectListener();
            RequestHolder<ConversationSession, Object> requestHolder = new RequestHolder<>(connectionSession, accessNetCallBack, onSuccess);
            // The ReconnectListener is passed as the holder's third argument, the same as in the
            // other reconnect paths.
            addRequest(requestHolder);
        }
    }

    /**
     * Remove the request from queue by Uuid of request
     *
     * @param data Uuid
     */
    public void handleRemoveRequest(Object data) {
        // Removes the entry and its status without cancelling the persisted request, and leaves
        // mCurrentRequestUuid as it is; compare handleRemoveRequestFromQueue.
        String uuid = (String) data;
        RequestHolder<?, ?> requestHolder = requestQueue.remove(uuid);
        if (requestHolder != null) {
            Logger.d(create(CLASS_NAME, "handleRemoveRequest"), "SIP", "removed request from queue: uuid=" + uuid);
            // remove status of a request in the queue
            RequestStatusManager.getInstance().removeStatus(AppContext.getContext(), uuid);
        } else {
            // A missing uuid is only logged.
            Logger.d(create(CLASS_NAME, "handleRemoveRequest"), "SIP", "not removed request from queue: uuid=" + uuid + " because not found");
        }
    }

    /**
     * Remove the request with Uuid from request queue
     *
     * @param data Uuid
     */
    public void handleRemoveRequestFromQueue(Object data) {
        // Unlike handleRemoveRequest, this clears a matching in-flight uuid and cancels the
        // persisted request, but it does not call trySendNextRequest.
        String uuid = (String) data;
        Logger.d(create(CLASS_NAME, "handleRemoveRequestFromQueue"), "SIP", "removed request from queue: uuid = " + uuid);
        // remove from request queue only if request queue is not empty & contains request uuid as key
        if ((!requestQueue.isEmpty()) && (requestQueue.containsKey(uuid))) {
            // reset current request uuid to null to allow other request to be processed
            if (!StringHelper.isEmpty(mCurrentRequestUuid)) {
                // Only a matching current uuid is cleared, so removing some other request leaves
                // the one in flight alone.
                if (mCurrentRequestUuid.equals(uuid)) {
                    mCurrentRequestUuid = null;
                }
            }
            // remove request from queue and get this request for processing
            RequestHolder<?, ?> holder = requestQueue.remove(uuid);
            // remove returns null here only for a uuid mapped to a null holder, since containsKey
            // was checked first.
            if (holder == null) {
                Logger.w(create(CLASS_NAME, "handleRemoveRequestFromQueue"), "SIP", "requestHolder is null");
                return;
            }

            // Cancelling comes after removal, so the holder is no longer in the queue when it is
            // cancelled.
            NotificationConfig.cancelRequest(holder);
        }
    }


    /**
     * Event handler for wake up sip connection to process requests
     *
     * @param data request holder
     */
    public void handleWakeup(Object data) {
        // only if there is a pending request
        if (hasQueuedRequests()) {
            // The payload is the Boolean from wakeup and is unboxed in the call below.
            Boolean forceWakeup = (Boolean) data;
            Logger.d(create(CLASS_NAME, "handleWakeup"), "SIP", "handle wakeUp : try to send next request with forceWakeup = " + forceWakeup);
            // Reached only with a non-empty queue, so forceWakeup can bypass the network check but
            // never triggers the empty-queue branch.
            trySendNextRequest(forceWakeup);
        } else {
            // Wakeups with nothing queued are ignored.
            Logger.d(create(CLASS_NAME, "handleWakeup"), "SIP", "ignore handle wakeUp when no pending request in queue");
        }
    }

    /**
     * Check if there are requests waiting in the queue
     *
     * @return true if the request queue is not empty
     */
    public boolean hasQueuedRequests() {
        // Counts the in-flight request too, because it stays in the map until it is cleared.
        return requestQueue.size() > 0;
    }

    public boolean isAuthenticated() {
        // Reads the connection's flag directly; it can be called from any thread.
        return sipConnection != null && sipConnection.authenticated;
    }

    /**
     * Call reconnection for sip connection
     */
    public void reconnect() {
        // Posts RECONNECT; handleReconnect then queues a session request only if the channel is
        // closed.
        sendEvent(Event.RECONNECT, null);
    }

    /**
     * Release wake lock if network is unavailable or nothing is pending
     */
    public void releaseWakeLockIfIdle() {
        // Released when the network is down, or when the network is up with both the request queue
        // and the pending message store empty; for example, network up, queue empty and a pending
        // message stored keeps the lock.
        boolean isNetworkAvailable = NetworkManager.getInstance().imSendingAvailable();
        boolean isRequestQueueEmpty = requestQueue.isEmpty();
        boolean isPendingMessageStoreEmpty = !PendingMessageStore.getInstance().hasPending(AppContext.getContext());

        // A down network releases the lock even with queued requests, since trySendNextRequest
        // registers a receiver to retry later in that case.
        if (!isNetworkAvailable || (isRequestQueueEmpty && isPendingMessageStoreEmpty)) {
            WakeLockManager wakeLockManager = WakeLockManager.getInstance(AppContext.getContext());
            // Only the SipManager lock taken by sendEvent is released here; the incoming lock is
            // left as it is.
            wakeLockManager.release(WakeLockManager.RegisteredComponent.SipManager);
        }
    }

    public void removeRequest(@NonNull String uuid) {
        // An empty uuid is rejected on the caller's thread before any event or wake lock.
        if (StringHelper.isEmpty(uuid)) {
            Logger.d(create(CLASS_NAME, "removeRequest"), "SIP", " uuid is empty");
            return;
        }
        // Handled by handleRemoveRequest, which does not cancel the persisted request.
        sendEvent(Event.REMOVE_REQUEST, uuid);
    }


    /**
     * Remove request from sip request queue.
     *
     * @param uuid the request uuid.
     */
    public void removeRequestFromQueue(@NonNull String uuid) {
        // Handled by handleRemoveRequestFromQueue, which cancels the persisted request and clears
        // a matching in-flight uuid.
        if (StringHelper.isEmpty(uuid)) {
            Logger.d(create(CLASS_NAME, "removeRequestFromQueue"), "SIP", " uuid is empty");
            return;
        }
        // Posted like the other removals, so it takes effect in order with events that were posted
        // earlier.
        sendEvent(Event.REMOVE_REQUEST_FROM_QUEUE, uuid);
    }

    /**
     * Disconnect the sip connection and pop up from the queue all requests
     */
    public void disconnectAndClear() {
        // TRUE makes handleClearQueue drop every queued request and reset connectionRequested
        // before disconnecting.
        sendEvent(Event.DISCONNECT, Boolean.TRUE);
    }

    /**
     * Static nested class holding its manager explicitly; every method it calls on the manager
     * runs on the manager's handler thread.
     */
    public static final class SipHandler extends Handler {

        /**
         * Reached through this field from handleMessage, for example to read mCurrentRequestUuid
         * and requestQueue for logging.
         */
        public final SipManager manager;

        /**
         * Counters for checkLoopProtection, touched only from handleMessage's catch on the handler
         * thread.
         */
        public long errorCount = 0;
        public long windowStart = 0;

        public SipHandler(@NonNull SipManager manager) {
            // Bound to the manager's thread looper instead of the caller's, so handleMessage runs
            // on that background thread.
            super(manager.handlerThread.getLooper());
            this.manager = manager;
        }

        // sleeps out the rest of a one minute window after too many errors within it
        public final void checkLoopProtection() {
            // nanoTime gives a monotonic clock, so the window is not affected by changes to the
            // wall clock.
            long now = System.nanoTime() / 1_000_000;
            long sinceStart = now - windowStart;
            // An error more than 60 s after the window start opens a new window with the count at
            // 0; otherwise the count rises by one.
            if (sinceStart > 60000L) {
                errorCount = 0;
                windowStart = now;
            } else {
                errorCount++;
            }

            // Example: with windowStart at 1000 ms and errors at 2000, 3000, 4000, 5000 and 6000
            // ms, the count reaches 5 and the thread sleeps 60000 - 5000 = 55000 ms, which holds
            // back every queued event.
            if (errorCount > 4L) {
                long timeToSleep = 60000L - sinceStart;
                try {
                    Logger.e(create(CLASS_NAME, "loopProtect"), "SIP", "Too many errors in handler in a short time, waiting " + timeToSleep + " ms");
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException ignore) {
                    // Restores the interrupt flag that sleep cleared, so code further up still
                    // sees the interrupt.
                    Thread.currentThread().interrupt();
                }
            }
        }


        @Override
        public void handleMessage(@NonNull Message msg) {
            // The ordinal is turned back into the Event that sendEvent encoded.
            Event event = Event.values()[msg.what];
            Logger.d(create(CLASS_NAME, "handleMessage"), "SIP", "Start processing handle message for event " + event);
            try {

                // The queue dump runs only when file logging is on, because it logs every queued
                // request for each event.
                if (Logger.isFileLogEnabled()) {
                    Logger.d(create(CLASS_NAME, "handleMessage"), "SIP", "Current request id: " + (manager.mCurrentRequestUuid == null ? "null" : manager.mCurrentRequestUuid));
                    if (manager.requestQueue.isEmpty()) {
                        Logger.d(create(CLASS_NAME, "handleMessage"), "SIP", "Request queue: (empty)");
                    } else {
                        for (String uuid : manager.requestQueue.keySet()) {
                            RequestHolder<?, ?> holder = manager.requestQueue.get(uuid);
                            Logger.d(create(CLASS_NAME, "handleMessage"), "SIP", "Request queue: [" + holder.request.uuid + "] " + holder.request.getMethod() + " " + holder.request.getClass().getName());
                        }
                    }
                }
                switch (event) {

                    // SUCCESS reports result 0 to the callback and leaves the queue and the
                    // current uuid unchanged.
                    case SUCCESS:
                        RequestHolder<?, ?> holder = (RequestHolder<?, ?>) msg.obj;
                        if (holder.callback != null) {
                            holder.callback.onResult(0, holder);
                        }
                        break;
                    case AUTHENTICATION_FAILED:
                        Object obj1 = msg.obj;
                        // The current uuid is cleared but the request stays queued, and event 5
                        // with the payload goes out through SipEventCenter.
                        manager.mCurrentRequestUuid = null;
                        SipEventCenter.getInstance().dispatcher.sendEvent(new SipEventMessage(5, obj1));

                        break;
                    case NORMAL_FAILED:
                        // Result 1 and status 0 only; the in-flight uuid is cleared by a later
                        // OUTGOING_REQUEST_COMPLETED.
                        manager.handleOutgoingRequestCompleted(msg.obj);
                        break;
                    case ERROR:
                        manager.handleError(msg.obj);
                        break;
                    case ALWAYS_CONNECTED_MODE_CHANGED:
                        // reset the sip session
                        SipSessionHelper.reset(AppContext.getContext());
                        manager.alwaysConnectedChanged = true;
                        // trySendNextRequest which starts the reconnection
                        manager.trySendNextRequest(false);
                        break;
                    case INCOMING_REQUEST:
                        manager.handleIncomingRequest(msg.obj);
                        break;
                    case INCOMING_RESPONSE_COMPLETED:
                        manager.handleRemoveResponse(msg.obj);
                        break;
                    case AUTHENTIFICATION_REQUEST_SUCCESS_COMPLETED:
                        // Sends event 4 with no payload; the queue is untouched.
                        SipEventCenter.getInstance().dispatcher.sendEvent(new SipEventMessage(4, null));
                        break;
                    case ADD_REQUEST:
                        manager.handleAddRequest(msg.obj);
                        break;
                    case WAKEUP:
                        manager.handleWakeup(msg.obj);
                        break;
                    case ADD_RESPONSE:
                        manager.handleAddResponse(msg.obj);
                        break;
                    case OUTGOING_REQUEST_COMPLETED:
                        // The payload is the completed request's uuid.
                        manager.handleClearCurrentRequest(msg.obj);
                        break;
                    case REMOVE_REQUEST:
                        manager.handleRemoveRequest(msg.obj);
                        break;
                    case REMOVE_REQUEST_FROM_QUEUE:
                        manager.handleRemoveRequestFromQueue(msg.obj);
                        break;
                    case DISCONNECT_FOR_WEBCHAT:
                        manager.handleDisconnectForWebChat();
                        break;
                    case DISCONNECT:
                        // The payload Boolean chooses between keeping and clearing requestQueue.
                        manager.handleClearQueue(msg.obj);
                        break;
                    case RECONNECT:
                        manager.handleReconnect();
                        break;
                    case DOUBLE_CRLF:
                        manager.handleDoubleCRLF();
                        break;
                    case FORCE_CONNECTION:
                        // The last case needs no break.
                        manager.handleForceConnect();
                }

            } catch (Exception e) {
                // Any exception from a handle method ends here: incoming work and the in-flight
                // uuid are dropped while queued requests are kept.
                Logger.e(create(CLASS_NAME, "handleMessage"), e, "SIP", "Uncaught exception processing handle message");
                manager.handleClearQueue(false);
                // May put the handler thread to sleep for up to a minute after repeated errors,
                // delaying every event queued behind this one.
                checkLoopProtection();

                boolean isAlwaysConnectedModeFlavor = DeviceRegistrationChecker.getInstance().isAlwaysConnectedFlavor(AppContext.getContext());
                boolean remoteAlwaysConnectedMode = NotificationConfig.getPreferences(AppContext.getContext()).getBoolean("AlwaysConnected", false);
                // Always-connected mode queues a reconnect if the channel is closed; otherwise a
                // WAKEUP is posted, which takes another wake lock and retries the kept queue.
                if (isAlwaysConnectedModeFlavor || remoteAlwaysConnectedMode) {
                    manager.handleReconnect();
                } else {
                    manager.wakeup(false);
                }
            } finally {
                // Give chance to SipManager connection to release his device incoming wake lock if possible
                manager.releaseWakeLockIfIdle();
                Logger.d(create(CLASS_NAME, "handleMessage"), "SIP", "End processing handle message for event " + event);
            }
        }
    }
}
