/*
 * Runs the man-down alert flow and a periodic timer. The alert layout is the getInstance
 * singleton: it moves a state name between stopped, triggered, canceled and sent-alert. The static
 * handlers record, clear or acknowledge the active alert thread. Each event goes to two event
 * buses and to every registered DradaVoCallback. The timer layout runs a java.util.Timer and posts
 * handler messages. resetTimer on the alert layout reaches into a timer-layout manager kept in
 * stateBundle.
 */
package app.valviro.dradavo;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import app.braderel.InternalValviRoManager;
import app.valviro.ValviRoManager;
import valviro.ValviRoAccessController;
import app.observers.ObserverRegistry;
import app.oidc.DelayedActionTask;
import app.timer.TimerMessageHandler;
import app.player.handlers.ServiceMessageHandler;
import app.media.StringUtil;

import core.CoreConfig;
import core.SdkEnvironment;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent;
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.DradaVoEvents;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;
import java.util.Timer;

/**
 * One class holding two unrelated field layouts, chosen by constructor. Each method casts the
 * Object fields to the types of one layout, so calling it on an instance built another way throws
 * ClassCastException.
 */
public final class DradaVoManager {
    /**
     * Thread of the alert in progress, where empty means none. It is set by message receipt or
     * restart, cleared by stop or a matching alert-off, and compared by the acknowledgement paths.
     */
    public static String activeThreadId = "";
    /**
     * Built lazily under the class lock; after that it is read without the lock.
     */
    public static DradaVoManager instance;
    /**
     * A ServiceMessageHandler in the timer layout, a DradaVoTimerObserver in the alert layout.
     */
    public final Object handler;
    /**
     * An ObserverRegistry in the timer layout; a state name such as MAN_DOWN_TRIGGERED in the
     * alert layout.
     */
    public Object state;
    /**
     * Holds the Bundle given to startTimer in the timer layout; in the alert layout resetTimer
     * reads it as the timer-layout manager.
     */
    public Object stateBundle;
    /**
     * Replaced on every startTimer; null when no schedule is running.
     */
    public Object timer;
    public long startTimeMillis;
    public long timeOffset;

    // 2 builds the timer variant; any other value builds the alert manager.
    public DradaVoManager(final int i) {
        switch (i) {
            case 2: {
                this.state = new ObserverRegistry(1);
                // The message handler gets a back-reference to this manager, so the messages
                // posted by startTimer and resetTimer reach it.
                final TimerMessageHandler callback = new TimerMessageHandler(this, 1);
                this.handler = new ServiceMessageHandler(callback);
                return;
            }
            default:
                // The alert layout starts stopped, so handleCancelAlert ignores cancels until the
                // state becomes MAN_DOWN_TRIGGERED.
                this.state = "MAN_DOWN_STOP_ALERT";
                this.handler = new DradaVoTimerObserver();
                return;
        }
    }

    public static DradaVoManager getInstance() {
        synchronized (DradaVoManager.class) {
            if (instance == null) {
                Logger.i(Pair.create("DradaVoManager", "getInstance"), "LONE_WORKER|MAN_DOWN", "initialize DradaVoManager singleton");
                // Argument 0 selects the alert layout, so the singleton uses the state-name and
                // observer fields.
                instance = new DradaVoManager(0);
            }
        }
        return instance;
    }

    public static void handleDradaVoAlertMessageReceived(final BaseMessage message) {
        Logger.d(Pair.create("DradaVoManager", "handleDradaVoAlertMessageReceived"), "LONE_WORKER|MAN_DOWN", "message " + message.getUuid());
        // The thread is recorded before anyone is notified, so listeners that read activeThreadId
        // see the new alert.
        activeThreadId = message.getThreadId();
        final InternalValviRoManager manager = InternalValviRoManager.getInstance();
        final String id = message.getId();
        final ValviRoAccessController bus = ValviRoAccessController.INSTANCE;
        // A null or non-numeric id makes parseInt throw here, before either bus or any callback is
        // reached.
        bus.dispatch(new DradaVoEvents.DradaVoMessageReceived(Integer.parseInt(id)));
        bus.dispatch(new ValviRoProtectionEvent.DradaVoMessageReceived(Integer.parseInt(id)));
        // Callbacks get the raw string id, while both buses got the parsed integer.
        for (STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) manager.dradaVoCallbacks) {
            callback.dradaVoMessageReceived(id);
        }
    }

    public static void handleDradaVoAlertOffStatus(final String id) {
        final MessageDataProvider instance = MessageDataProvider.getInstance();
        final CoreConfig sdkState = SdkEnvironment.sdkState;
        final BaseMessage messageById;
        // An unknown message id makes the whole call a no-op.
        if ((messageById = instance.getMessageById(id)) != null) {
            final InternalValviRoManager manager = InternalValviRoManager.getInstance();
            // A message without an id skips both bus events, but the callbacks below still run.
            if (messageById.getId() != null) {
                final ValviRoAccessController bus = ValviRoAccessController.INSTANCE;
                bus.dispatch(new DradaVoEvents.DradaVoAlertOffStatus(Integer.parseInt(messageById.getId()), "man.down.alert.off.status.received"));
                bus.dispatch(new ValviRoProtectionEvent.DradaVoAlertOffStatus(Integer.parseInt(messageById.getId()), "man.down.alert.off.status.received"));
            }
            for (STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) manager.dradaVoCallbacks) {
                callback.onDradaVoAlertOffReceived(messageById);
            }
            // Only the alert-off of the current thread ends it. An older thread's alert-off leaves
            // activeThreadId in place.
            if (StringUtil.equalsTrimmed(messageById.getThreadId(), DradaVoManager.activeThreadId)) {
                DradaVoManager.activeThreadId = "";
            }
        }
    }

    /**
     * The parameter holds a thread id, not message text.
     */
    public static void onDradaVoAlertAcknowledgedReceived(final String message) {
        if (StringUtil.isBlank(message)) {
            Logger.w(Pair.create("DradaVoManager", "onDradaVoAlertAcknowledgedReceived"), "LONE_WORKER|MAN_DOWN", "threadId is empty!");
            return;
        }
        // This uses exact equals, while the alert-off path compares with StringUtil.equalsTrimmed.
        if (message.equals(DradaVoManager.activeThreadId)) {
            InternalValviRoManager.getInstance().acknowledgeDradaVoAlert(DradaVoManager.activeThreadId);
        }
    }

    public void handleCancelAlert(final int n, final boolean b) {
        // Any other state, including a second cancel, is logged and ignored, so the callbacks fire
        // at most once per trigger.
        if (!"MAN_DOWN_TRIGGERED".equals((String) this.state)) {
            Logger.w(Pair.create("DradaVoManager", "handleCancelAlert"), "LONE_WORKER|MAN_DOWN", "ignore cancel DradaVo alert because, current state is not STATE_MAN_DOWN_TRIGGERED : mState : " + (String) this.state);
            return;
        }
        this.state = "MAN_DOWN_CANCELED";
        Logger.i(Pair.create("DradaVoManager", "handleCancelAlert"), "LONE_WORKER|MAN_DOWN", ConfigurationLabelHelper.getLabel("cancel DradaVo alert on pre-alarm state : angle = ", n));
        this.resetTimer();
        Logger.i(Pair.create("DradaVoManager", "handleCancelAlert"), "LONE_WORKER|MAN_DOWN", "send UserActivity request with eventType = DradaVoPrealarmCanceled");
        // The angle n is sent with the DradaVoPrealarmCanceled user activity.
        ValviRoManager.getInstance().sendUserActivity(n, "DradaVoPrealarmCanceled");
        if (b) {
            final ValviRoManager valviRoManager = ValviRoManager.getInstance();
            Logger.i(Pair.create("ValviRoManager", "cancelDradavoAlarm"), "LONE_WORKER", "cancelling mandwon alarm service ");
            final DradaVoDetector detector = valviRoManager.dradaVoDetector;
            // With no detector the reset is skipped; the callbacks below are still notified.
            if (detector != null) {
                // Clears orientation, calibration, pending alert and detection, then disables the
                // detector.
                detector.orientation = -1;
                detector.calibrationStarted = false;
                detector.alertPending = false;
                detector.dradaVoDetected = false;
                detector.enabled = false;
            }
        }
        // Callbacks are told of the cancel whether or not the detector was stopped.
        for (STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) InternalValviRoManager.getInstance().dradaVoCallbacks) {
            callback.dradaVoAlertCanceled();
        }
    }

    /**
     * A man-down alert was still pending when the lone worker service restarted: the manager
     * resumes in the sent-alert state for that thread.
     */
    public void handleDradaVoRestarted(final String threadId) {
        Logger.i(Pair.create("DradaVoManager", "handleDradaVoRestarted"), "LONE_WORKER|MAN_DOWN", "restore man down alert, threadId = " + threadId);
        this.state = "MAN_DOWN_SENT_ALERT";
        // Only the state and thread are restored; no bus event or callback is sent.
        activeThreadId = threadId;
    }

    /**
     * The alert of the man-down thread was switched off: back to the stopped state with the timer
     * reset and no active thread; when asked, detection starts again with a new calibration.
     */
    public void handleStopAlert(final Context context, final boolean needStartCalibration) {
        Logger.i(Pair.create("DradaVoManager", "handleStopAlert"), "LONE_WORKER|MAN_DOWN", "stop man down alert, needStartCalibration = " + needStartCalibration);
        // Set from any state, so a stop also ends a triggered, canceled or sent alert.
        this.state = "MAN_DOWN_STOP_ALERT";
        this.resetTimer();
        activeThreadId = "";
        if (needStartCalibration) {
            ValviRoManager.getInstance().startDradaVoMonitoring(context, true, true);
        }
    }

    public void startTimer(final long timeOffset, final Bundle stateBundle) {
        this.timeOffset = timeOffset;
        this.stateBundle = stateBundle;
        // The previous schedule is cancelled first, so a restart never leaves two tasks running.
        if (this.timer != null) {
            ((Timer) this.timer).cancel();
            ((Timer) this.timer).purge();
            this.timer = null;
        }
        this.timer = new Timer();
        ((ServiceMessageHandler) this.handler).obtainMessage(2).sendToTarget();
        this.startTimeMillis = System.currentTimeMillis();
        ((Timer) this.timer).schedule(new DelayedActionTask(this, 3), 0L, 200L);
    }

    public void resetTimer() {
        Logger.d(Pair.create("DradaVoManager", "resetTimer"), "LONE_WORKER|MAN_DOWN", "reset timer");
        // Posts message 1, cancels and drops the timer-layout manager's timer, then removes this
        // manager's DradaVoTimerObserver from its registry.
        if (this.stateBundle != null) {
            if (((DradaVoManager) this.stateBundle).timer != null) {
                ((ServiceMessageHandler) ((DradaVoManager) this.stateBundle).handler).obtainMessage(1).sendToTarget();
                ((Timer) ((DradaVoManager) this.stateBundle).timer).cancel();
                ((Timer) ((DradaVoManager) this.stateBundle).timer).purge();
                ((DradaVoManager) this.stateBundle).timer = null;
            }
            ((ObserverRegistry) ((DradaVoManager) this.stateBundle).state).removeObserver((DradaVoTimerObserver) this.handler);
            // Clearing the link makes a repeated reset do nothing beyond the log line.
            this.stateBundle = null;
        }
    }
}
