package com.dormeren.smartms.lib.core.api.valviro;

import app.braderel.InternalValviRoManager;

import app.valviro.ValviRoManager;

import app.valviro.dradavo.DradaVoAcknowledgedRequestCallback;
import app.valviro.dradavo.DradaVoManager;

import positivesecurity.PositiveSecurityManager;

import app.sip.request.ConversationRequest3;

import account.response.ResponseResolver;

import app.sip.RequestContext;
import app.sip.SipManager;

import app.observers.ObserverRegistry;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings;
import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Date;

/**
 * Public API class to access the function of lone worker, man down and positive security.
 * Most entry points first obtain the internal managers so that they are initialized.
 */
public class STWValviRoManager {

    /**
     * Class name for logs
     */
    private static final String CLASS_NAME = "STWValviRoManager";
    /**
     * Unique instance
     */
    private static final STWValviRoManager sInstance = new STWValviRoManager();

    /**
     * Private constructor to be customize by developers
     */
    private STWValviRoManager() {
        // private constructor to be customize by developers
    }

    /**
     * Returns the unique instance of STWValviRoManager.
     *
     * @return the singleton instance
     */
    public static STWValviRoManager getInstance() {
        // Created eagerly when the class loads, so no lock is needed here.
        return sInstance;
    }

    /**
     * Starts the lone worker service (both man down and positive security)
     */
    public void startValviRo(@NonNull final Context context, final boolean silent, ValviRoStartCallback valviRoStartCallback) {
        // The internal manager is obtained first so that it is initialized before the static start
        // call.
        InternalValviRoManager.getInstance();
        // This short form always forces the start and passes false for isLwStart.
        InternalValviRoManager.launchValviRoService(context, true, silent, false, valviRoStartCallback);
    }

    /**
     * Starts the lone worker service (both man down and positive security)
     */
    public void startValviRo(@NonNull final Context context, final boolean silent, boolean forceStart, boolean isLwStart, ValviRoStartCallback valviRoStartCallback) {
        InternalValviRoManager.getInstance();
        InternalValviRoManager.launchValviRoService(context, forceStart, silent, isLwStart, valviRoStartCallback);
    }

    /**
     * Stops lone worker service and alert if the man down sequence was started
     */
    public void stopValviRo(@NonNull final Context context) {
        InternalValviRoManager.getInstance();
        // The service is stopped first, then any man down alert, so an alert still running when
        // the worker stops is ended as well.
        InternalValviRoManager.stopValviRoService(context);
        // Stops the alert for the thread id kept in ValviRoSettings.
        stopDradaVoAlert(context);
    }

    /**
     * Notifies when a man down has been detected, and the alert wil be sent after pre alert time
     *
     * @param callback called when a service is triggered by Lone worker manager
     */
    public void registerToDradaVoEvent(DradaVoCallback callback) {
        InternalValviRoManager manager = InternalValviRoManager.getInstance();
        // A null callback is ignored without logging; the same holds in the other register and
        // unregister methods below.
        if (callback != null) {
            manager.dradaVoCallbacks.add(callback);
        }
    }

    /**
     * Notifies lone worker service started or stopped
     *
     * @param callback called when a service is triggered by Lone worker manager
     */
    public void registerToValviRoEvent(ValviRoCallback callback) {
        InternalValviRoManager manager = InternalValviRoManager.getInstance();
        if (callback != null) {
            manager.startListeners.add(callback);
        }
    }

    /**
     * Notifies when positive security alarm triggered and if it should be stopped
     *
     * @param callback called when a positive security is stopped
     */
    public void registerToPositiveSecurityEvent(PositiveSecurityCallback callback) {
        InternalValviRoManager manager = InternalValviRoManager.getInstance();
        if (callback != null) {
            manager.positiveSecurityCallbacks.add(callback);
        }
    }

    /**
     * Unregister to receive man down informations
     *
     * @param callback called when a service is triggered by Lone worker manager
     */
    public void unregisterDradaVoEvent(DradaVoCallback callback) {
        InternalValviRoManager manager = InternalValviRoManager.getInstance();
        if (callback != null) {
            manager.dradaVoCallbacks.remove(callback);
        }
    }

    /**
     * Unregister to receive lone worker informations
     *
     * @param callback called when a service is triggered by Lone worker manager
     */
    public void unregisterValviRoEvent(ValviRoCallback callback) {
        InternalValviRoManager manager = InternalValviRoManager.getInstance();
        if (callback != null) {
            manager.startListeners.remove(callback);
        }
    }

    /**
     * Unregister to receive positive security informations
     *
     * @param callback called when a service is triggered by Lone worker manager
     */
    public void unregisterPositiveSecurityEvent(PositiveSecurityCallback callback) {
        InternalValviRoManager manager = InternalValviRoManager.getInstance();
        if (callback != null) {
            manager.positiveSecurityCallbacks.remove(callback);
        }
    }

    /**
     * @return true if Connection is lost
     */
    public boolean isConnectionLostDetected() {
        InternalValviRoManager.getInstance();
        // Reads the flag directly, so the answer reflects only the state at the moment of the
        // call.
        return PositiveSecurityManager.getInstance().connectionLost;
    }

    /**
     * @return the lone worker status
     */
    public STWValviRoStatus valviRoStatus() {
        ValviRoManager valviRoManager = ValviRoManager.getInstance();
        int activityStatus = valviRoManager.getValviRoState();
        // Status 2 maps to RUNNING, 3 to SCHEDULED, and every other value to STOPPED.
        STWValviRoActivityStatus status = activityStatus != 2
                ? activityStatus != 3 ? STWValviRoActivityStatus.STOPPED : STWValviRoActivityStatus.SCHEDULED
                : STWValviRoActivityStatus.RUNNING;
        return new STWValviRoStatus(status, valviRoManager.getScheduledDateTime());
    }

    /**
     * @return the time at which the connection was lost, or null
     */
    public Date getLastConnectionLostTime() {
        InternalValviRoManager.getInstance();
        Date lastConnectionLostTime = (Date) PositiveSecurityManager.getInstance().lastConnectionLostTime;
        // Returns a copy so callers who change the Date do not alter the stored time; null when no
        // loss has been recorded.
        return lastConnectionLostTime != null ? (Date) lastConnectionLostTime.clone() : null;
    }

    /**
     * Acknowledges the positive security alarm by sending
     * a UserActivity request.
     */
    public void positiveSecurityAcknowledged() {
        InternalValviRoManager.getInstance();
        PositiveSecurityManager.getInstance();
        // The timestamp is only logged.
        long currentTimeMillis = System.currentTimeMillis();
        Logger.i(Pair.create("PositiveSecurityManager", "handleAcknowledgment"), "LONE_WORKER|POSITIVE_SECURITY",
                "handle acknowledgment : currentTimestamp = " + currentTimeMillis);
        Logger.i(Pair.create("PositiveSecurityManager", "handleAcknowledgment"), "LONE_WORKER|POSITIVE_SECURITY",
                "send UserActivity request with eventType = PositiveSecurityAlarmAcknowledged");
        ValviRoManager.getInstance();
        // The acknowledgment is reported only through this UserActivity event; this method changes
        // no local state.
        ValviRoManager.sendUserActivity(-1, "PositiveSecurityAlarmAcknowledged");
    }

    /**
     * Init lone worker user settings
     */
    public void initValviRoUserSettings(ValviRoUserSettingsConfig valviRoUserSettingsConfig) {
        InternalValviRoManager.getInstance();
        // Replaces any earlier config; null is stored as given.
        ValviRoManager.getInstance().setSettingsConfig(valviRoUserSettingsConfig);
    }

    /**
     * Start a new Calibration of the man down sensors
     */
    public void recalibrate(Context context, ValviRoStartCallback valviRoStartCallback) {
        InternalValviRoManager.getInstance();
        // The state is cast to String and then compared with equals on it, so it must not be null
        // when this runs.
        String currentState = (String) DradaVoManager.getInstance().state;
        Logger.w(Pair.create("InternalValviRoManager", "recalibrate"), "LONE_WORKER", "currentState = " + currentState);
        // Once an alert has been sent, recalibration is refused and the callback gets
        // MAN_DOWN_ALERT_SENT.
        if (!currentState.equals("MAN_DOWN_SENT_ALERT")) {
            // Every state other than triggered resets calibration and starts a new one directly.
            if (!currentState.equals("MAN_DOWN_TRIGGERED")) {
                InternalValviRoManager.resetAngleReferences();
                ValviRoManager.getInstance().startValviRo(context, true, valviRoStartCallback);
            } else {
                Logger.d(Pair.create("InternalValviRoManager", "recalibrate"), "LONE_WORKER",
                        "Lone worker is triggered ");
                // In the triggered state the service is stopped first, so the running man down
                // sequence does not go on during calibration.
                InternalValviRoManager.stopValviRoService(context);
                InternalValviRoManager.resetAngleReferences();
                ValviRoManager.getInstance().startValviRo(context, true, valviRoStartCallback);
            }
        } else {
            Logger.w(Pair.create("InternalValviRoManager", "recalibrate"), "LONE_WORKER",
                    "Ignore Action Recalibrate when a dradaVo is notified");
            // The callback is optional; without it the refusal is only logged.
            if (valviRoStartCallback != null) {
                valviRoStartCallback.onError(new ValviRoError(ValviRoError.ErrorCode.MAN_DOWN_ALERT_SENT,
                        "Ignore Action Recalibrate when a dradaVo is notified"));
            }
        }
    }

    /**
     * Cancel the alert sent by Man Down feature to the dispatcher.
     */
    public void cancelDradaVoAlert(@NonNull Context context, int messageId) {
        InternalValviRoManager.getInstance();
        DradaVoManager.getInstance().handleCancelAlert(messageId, true);
    }

    /**
     * @return true if man down alert was sent
     */
    public boolean isDradaVo() {
        InternalValviRoManager.getInstance();
        // Calling equals on the constant gives false, rather than an exception, when the state is
        // null.
        return "MAN_DOWN_SENT_ALERT".equals((String) DradaVoManager.getInstance().state);
    }

    /**
     * @return true if lone worker and man down detection are allowed in ValviRoSettings
     * and the connected user is not the only recipient, false if not
     */
    public boolean isDradaVoEnabled(@NonNull Context context) {
        InternalValviRoManager.getInstance();
        ValviRoManager.getInstance();
        // All three must hold: lone worker allowed, man down detection allowed, and the user not
        // the only recipient.
        return ValviRoSettings.isValviRoAllowed() && ValviRoSettings.isDradaVoDetectionAllowed()
                && !ValviRoSettings.iAmTheOnlyRecipient();
    }

    /**
     * @return true if the valviRoAllowed flag is set to true in ValviRoSettings,
     * false if not
     */
    public boolean isValviRoAllowed() {
        InternalValviRoManager.getInstance();
        return ValviRoSettings.isValviRoAllowed();
    }

    /**
     * @return true if the valviRoStatusON flag is set (valviRo is running)
     */
    public boolean isValviRoStatusON() {
        InternalValviRoManager.getInstance();
        ValviRoManager.getInstance();
        return ValviRoManager.isValviRoStatusON();
    }

    /**
     * @return true if man down detection is allowed in ValviRoSettings and
     * the connected user is not the only recipient
     */
    public boolean isDradaVoDetectionAllowed() {
        InternalValviRoManager.getInstance();
        return ValviRoSettings.isDradaVoDetectionAllowed() && !ValviRoSettings.iAmTheOnlyRecipient();
    }

    /**
     * @return true if the positiveSecurityAllowed flag is set to true in ValviRoSettings
     * and the connected user is not the only recipient, false if not
     */
    public boolean isPositiveSecurityAllowed() {
        InternalValviRoManager.getInstance();
        return ValviRoSettings.isPositiveSecurityAllowed() && !ValviRoSettings.iAmTheOnlyRecipient();
    }

    /**
     * Used to know whether the man down calibration has been done on the device.
     * or not
     *
     * @return true if calibration has been done on this device at least one time
     */
    public boolean isDeviceCalibrated() {
        InternalValviRoManager.getInstance();
        return ValviRoSettings.isDeviceCalibrated();
    }

    /**
     * Schedules the ValviRoService to start after the specified period of time.
     *
     * @param context      the application context
     * @param startInHours the time in hours to wait before starting the ValviRoService
     */
    public void scheduleValviRo(@NonNull final Context context, final int startInHours) {
        InternalValviRoManager.getInstance();
        // This short form always registers the schedule, as if forceRegister were true.
        ValviRoManager.getInstance().scheduleValviRo(context, startInHours, true);
    }


    /**
     * Schedules the ValviRoService to start after the specified period of time.
     *
     * @param context      the application context
     * @param startInHours the time in hours to wait before starting the ValviRoService
     *                     <p>
     *                     forceRegister: register lw schedule in shared pref even if errors are detected
     */
    public void scheduleValviRo(@NonNull final Context context, final int startInHours, final boolean forceRegister) {
        InternalValviRoManager.getInstance();
        ValviRoManager.getInstance().scheduleValviRo(context, startInHours, forceRegister);
    }

    /**
     * Stops the alarm for the Sent alert
     * Un triggers all receivers
     */
    public void stopDradaVoAlert(@NonNull final Context context) {
        InternalValviRoManager.getInstance();
        // Uses the thread id last stored in ValviRoSettings for the man down emergency.
        String dradaVoEmergencyCurrentThreadId = ValviRoSettings.getDradaVoEmergencyCurrentThreadId();
        ValviRoManager.getInstance();
        ValviRoManager.sendValviRoAlertOff(context, dradaVoEmergencyCurrentThreadId, false);
    }

    /**
     * Stops the alarm for the Sent alert
     * Un triggers all receivers
     *
     * @param threadId the thread ID which is alert to stop
     */
    public void stopDradaVoAlert(@NonNull final Context context, String threadId) {
        InternalValviRoManager.getInstance();
        ValviRoManager.getInstance();
        ValviRoManager.sendValviRoAlertOff(context, threadId, false);
    }

    /**
     * Registers for the pre alarm timer updates
     * <p>
     * This is used to dispatch pre alarm time progress
     * to the application.
     *
     * @param observer observer to notify
     */
    public void registerPreAlarmTimerObserver(SmartMSTimerObserver observer) {
        InternalValviRoManager.getInstance();
        DradaVoManager preAlarm = (DradaVoManager) DradaVoManager.getInstance().stateBundle;
        // When there is no pre-alarm, the observer is dropped without notice.
        if (preAlarm != null) {
            ((ObserverRegistry) preAlarm.state).addObserver(observer);
        }
    }

    /**
     * Unregisters for the pre alarm timer updates
     *
     * @param observer observer to unregister
     */
    public void unregisterPreAlarmTimerObserver(SmartMSTimerObserver observer) {
        InternalValviRoManager.getInstance();
        DradaVoManager preAlarm = (DradaVoManager) DradaVoManager.getInstance().stateBundle;
        if (preAlarm != null) {
            ((ObserverRegistry) preAlarm.state).removeObserver(observer);
        }
    }

    /**
     * Returns the current pre alarm progress state
     *
     * @return a {@link Pair} object containing the elapsed time and
     * the pre alarm progress timer frequency
     */
    public Pair<Long, Long> getPreAlarmProgressState() {
        InternalValviRoManager.getInstance();
        DradaVoManager dradaVoManager = DradaVoManager.getInstance();
        // Milliseconds since the pre-alarm started; a start at 10,000 read at 13,500 gives 3,500.
        long elapsed = System.currentTimeMillis() - dradaVoManager.startTimeMillis;
        Logger.d(Pair.create("DradaVoManager", "getPreAlarmProgressState"), "LONE_WORKER|MAN_DOWN",
                "pre alarm progress state : " + elapsed + "/" + dradaVoManager.timeOffset);
        // First element is the elapsed time, second is the timer frequency, for example (3500,
        // frequency).
        return Pair.create(elapsed, dradaVoManager.timeOffset);
    }

    /**
     * @return the current man down state
     */
    @DradaVoState
    public String getCurrentDradaVoState() {
        InternalValviRoManager.getInstance();
        return (String) DradaVoManager.getInstance().state;
    }



    /**
     * @return true if current call is dradaVo call
     */
    public boolean isDradaVoCall(final PhoneItem phoneItem) {
        InternalValviRoManager.getInstance();
        return "MAN_DOWN_SENT_ALERT".equals((String) DradaVoManager.getInstance().state);
    }

    /**
     * Get last man down threadID
     */
    public String getLastDradaVoThreadId() {
        InternalValviRoManager.getInstance();
        return DradaVoManager.activeThreadId;
    }

    /**
     * mark man down alert as sent and acknowledged
     */
    @Deprecated(since = "Deprecated since version 4.2.0")
    public void setDradaVoAlertAcknowledged(@NonNull final Context context,
                                            BaseMessage message) {
        InternalValviRoManager.getInstance();
        DradaVoManager.getInstance();
        if (message != null) {
            // A value of 1 means the alert is already acknowledged, and no request is sent.
            if (((MgmMessage) message).getWasEmergencyAlertAcknowledged() == 1) {
                Logger.d(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN",
                        "Man down alert is already Acknowledged");
            } else {
                ConversationRequest3 request = new ConversationRequest3(context, message.getUuid());
                ResponseResolver responseResolver = new ResponseResolver(false);
                DradaVoAcknowledgedRequestCallback requestCallback = new DradaVoAcknowledgedRequestCallback(message, 0);
                RequestContext requestContext = new RequestContext(request, requestCallback, responseResolver);
                SipManager.getInstance().addRequest(requestContext);
            }
        }
    }

    /**
     * mark man down alert as sent and acknowledged
     */
    public void setDradaVoAlertAcknowledged(@NonNull final Context context,
                                            final int eventId) {
        InternalValviRoManager.getInstance();
        DradaVoManager.getInstance();
        // The event id is turned into a string and used as the message key; if no message is
        // found, nothing is sent.
        BaseMessage message = MessageDataProvider.getInstance().getMessageById(String.valueOf(eventId));
        if (message != null) {
            if (((MgmMessage) message).getWasEmergencyAlertAcknowledged() == 1) {
                Logger.d(Pair.create("DradaVoManager", "sendDradaVoAlertAcknowledgedRequest"), "LONE_WORKER|MAN_DOWN",
                        "Man down alert is already Acknowledged");
            } else {
                ConversationRequest3 request = new ConversationRequest3(context, message.getUuid());
                ResponseResolver responseResolver = new ResponseResolver(false);
                DradaVoAcknowledgedRequestCallback requestCallback = new DradaVoAcknowledgedRequestCallback(message, 1);
                RequestContext requestContext = new RequestContext(request, requestCallback, responseResolver);
                SipManager.getInstance().addRequest(requestContext);
            }
        }
    }

    /**
     * Check if thread id is for Man down conversation
     * @param context should be the application context
     * @param threadId the current thread id
     */
    public boolean isConversationForDradaVo(Context context, String threadId) {
        InternalValviRoManager.getInstance();
        ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
        // A thread counts as man down only when its alert type is 2; an unknown thread gives
        // false.
        return threadItem != null && threadItem.getAlertType() == 2;
    }

    /**
     * Listener for states of lone worker service
     */
    public interface ValviRoCallback {
        /**
         * Called when lone worker service started successfully
         */
        void onValviRoServiceStarted();

        /**
         * Called when lone worker service scheduled successfully
         */
        void onValviRoServiceScheduled(String serviceWorkStartTime);

        /**
         * Trigger Lone Worker snooze
         */
        void valviRoSnooze(@NonNull SnoozeCallback snoozeCallback);

        /**
         * Called when the lone worker feature is switched on or off.
         */
        void onValviRoFeatureChanged(boolean isEnabled);
    }

    /**
     * Listener for man down events
     */
    public interface DradaVoCallback {
        /**
         * called when man down detected and the alert trigger timer started
         */
        void dradaVoDetected(int mdCode);

        /**
         * called when man down alert sent
         */
        void dradaVoAlertSent(int mdCode);

        /**
         * Notify man down alert is acknowledged.
         * This method will be triggered when man down alert acknowledged
         * by another android user.
         *
         * @param messageUUID the SMP Message generated after DradaVo alert sent
         */
        void dradaVoAlertAcknowledged(String messageUUID);

        /**
         * called when man down alert canceled
         */
        void dradaVoAlertCanceled();

        /**
         * Man down SIP message is ready. User should send this message.
         *
         * @param messageUuid  the sip message
         */
        void dradaVoMessageReceived(String messageUuid);

        /*********************************************************************************************************
         * API to notify application about service states
         **********************************************************************************************************/
        /**
         * called when man down services gets gracefully paused
         */
        void dradaVoServicePaused();

        /**
         * called when man down services gets gracefully resumed
         */
        void dradaVoServiceResumed();

        /**
         * called when man down services gets gracefully stopped
         */
        void dradaVoServiceStopped();

        /**
         * called when calibration started
         */
        void dradaVoCalibrationStarted();

        /**
         * called when calibration finished successfully
         */
        void dradaVoCalibrationFinished();

        /**
         * called when first part of calibration finished
         */
        void dradaVoPreCalibrationFinished();

        /**
         * called when calibration starts after activation period
         */
        void dradaVoPreCalibrationStarted();

        /**
         * called when calibration ends with Error
         */
        void dradaVoCalibrationFailed();

        /**
         * Notifies when man down location received from dispatch
         *
         * @param context   the context
         * @param message   Man down message
         * @param phoneItem Current user phoneItem from recipient message's end
         */
        void onDradaVoLocationReceived(Context context, BaseMessage message,
                                       PhoneItem phoneItem);

        /**
         * Called when receive a man down alert off
         *
         * @param message the man down off message
         */
        void onDradaVoAlertOffReceived(BaseMessage message);

        /**
         * Called when man down is stopped from another device
         */
        void dradaVoAlertOffReceived();
    }

    /**
     * Listener for snooze events
     */
    public interface SnoozeCallback {
        /**
         * Re-snooze lone worker service
         *
         * @param resnoozeTime the time in minutes to wait before restarting the ValviRoService
         */
        void onReSnooze(@NonNull Context context, int resnoozeTime);

        /**
         * Restart lone worker services
         */
        void onBackToWork(@NonNull Context context);
    }

    /**
     * Listener for positive security events
     */
    public interface PositiveSecurityCallback {
        /**
         * Called when positive security connection lost
         *
         * @param lastConnectionLostTime the time at which the connection was lost
         */
        void onPositiveSecurityConnectionLost(@NonNull Date lastConnectionLostTime);

        /**
         * Called when positive security connection recovered
         */
        void onPositiveSecurityConnectionBack();

        /**
         * Called  when alarm stopped
         */
        void onPositiveSecurityAlertStopped();
    }

}
