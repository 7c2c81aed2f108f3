package app.valviro.dradavo;

import android.os.Bundle;
import android.util.Pair;

import app.api.EventBus;
import chunk.ChunkExtractor;
import events.EventDispatcher;
import app.braderel.InternalValviRoManager;
import app.valviro.ValviRoManager;
import manifest.StreamRepresentation;
import manifest.StreamSource;
import observers.ObserverRegistry;
import segment.SegmentIndex;
import app.oidc.DelayedActionTask;
import app.timer.TimerMessageHandler;
import upload.UploadTaskHandler;
import app.media.StringUtil;

import core.CoreConfig;
import core.SdkEnvironment;

import com.google.android.exoplayer2.source.BehindLiveWindowException;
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
 * One class holding three unrelated field layouts, chosen by constructor. Each method casts the
 * Object fields to the types of one layout, so calling it on an instance built another way throws
 * ClassCastException.
 */
public final class DradaVoManager {
    /**
     * Thread of the alert currently in progress; empty means none. Set when an alert message
     * arrives and cleared when its alert-off status arrives.
     */
    public static String activeThreadId = "";
    public static DradaVoManager instance;
    public final Object handler;
    public Object state;
    public Object stateBundle;
    public Object timer;
    public long startTimeMillis;
    public long timeOffset;

    // 2 builds the timer variant; any other value builds the alert manager.
    public DradaVoManager(final int i) {
        switch (i) {
            case 2: {
                this.state = new ObserverRegistry(1);
                final TimerMessageHandler callback = new TimerMessageHandler(this, 1);
                this.handler = new UploadTaskHandler(callback);
                return;
            }
            default:
                this.state = "MAN_DOWN_STOP_ALERT";
                this.handler = new DradaVoTimerObserver();
                return;
        }
    }

    /**
     * Segment-mapping layout: timer holds the representation, stateBundle the manifest, state the
     * extractor, handler the index, and timeOffset the shift added to local segment numbers.
     */
    public DradaVoManager(final long offset, final StreamRepresentation timeline, final StreamSource manifest, final ChunkExtractor state, final long segmentIndexShift, final SegmentIndex resolvedIndex) {
        this.startTimeMillis = offset;
        this.timer = timeline;
        this.stateBundle = manifest;
        this.timeOffset = segmentIndexShift;
        this.state = state;
        this.handler = resolvedIndex;
    }

    /**
     * Creation is synchronized on the class, but the return happens outside the block and reads
     * the static field directly.
     */
    public static DradaVoManager getInstance() {
        synchronized (DradaVoManager.class) {
            if (instance == null) {
                Logger.i(Pair.create("DradaVoManager", "getInstance"), "LONE_WORKER|MAN_DOWN", "initialize DradaVoManager singleton");
                instance = new DradaVoManager(0);
            }
        }
        return instance;
    }

    /**
     * Integer.parseInt throws NumberFormatException on a null or non-numeric message id, before
     * any callback is notified.
     */
    public static void handleDradaVoAlertMessageReceived(final BaseMessage message) {
        Logger.d(Pair.create("DradaVoManager", "handleDradaVoAlertMessageReceived"), "LONE_WORKER|MAN_DOWN", "message " + message.getUuid());
        activeThreadId = message.getThreadId();
        final InternalValviRoManager manager = InternalValviRoManager.getInstance();
        final String id = message.getId();
        final EventBus bus = EventDispatcher.bus;
        bus.post(new DradaVoEvents.DradaVoMessageReceived(Integer.parseInt(id)));
        bus.post(new ValviRoProtectionEvent.DradaVoMessageReceived(Integer.parseInt(id)));
        for (STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) manager.dradaVoCallbacks) {
            callback.dradaVoMessageReceived(id);
        }
    }

    /**
     * Nothing happens when no stored message has this id. The active thread is cleared only when
     * the trimmed thread ids match.
     */
    public static void handleDradaVoAlertOffStatus(final String id) {
        final MessageDataProvider instance = MessageDataProvider.getInstance();
        final CoreConfig sdkState = SdkEnvironment.sdkState;
        final BaseMessage messageById;
        if ((messageById = instance.getMessageById(id)) != null) {
            final InternalValviRoManager manager = InternalValviRoManager.getInstance();
            if (messageById.getId() != null) {
                final EventBus bus = EventDispatcher.bus;
                bus.post(new DradaVoEvents.DradaVoAlertOffStatus(Integer.parseInt(messageById.getId()), "man.down.alert.off.status.received"));
                bus.post(new ValviRoProtectionEvent.DradaVoAlertOffStatus(Integer.parseInt(messageById.getId()), "man.down.alert.off.status.received"));
            }
            for (STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) manager.dradaVoCallbacks) {
                callback.onDradaVoAlertOffReceived(messageById);
            }
            if (StringUtil.equalsTrimmed(messageById.getThreadId(), DradaVoManager.activeThreadId)) {
                DradaVoManager.activeThreadId = "";
            }
        }
    }

    /**
     * The parameter holds a thread id; acknowledgement applies only to the currently active
     * thread.
     */
    public static void onDradaVoAlertAcknowledgedReceived(final String message) {
        if (StringUtil.isBlank(message)) {
            Logger.w(Pair.create("DradaVoManager", "onDradaVoAlertAcknowledgedReceived"), "LONE_WORKER|MAN_DOWN", "threadId is empty!");
            return;
        }
        if (message.equals(DradaVoManager.activeThreadId)) {
            InternalValviRoManager.getInstance().acknowledgeDradaVoAlert(DradaVoManager.activeThreadId);
        }
    }

    /**
     * Valid only from MAN_DOWN_TRIGGERED; any other state is logged and ignored, so repeated
     * cancels do nothing. When b is true, the detector is also fully reset and deactivated.
     */
    public void handleCancelAlert(final int n, final boolean b) {
        if (!"MAN_DOWN_TRIGGERED".equals((String) this.state)) {
            Logger.w(Pair.create("DradaVoManager", "handleCancelAlert"), "LONE_WORKER|MAN_DOWN", "ignore cancel DradaVo alert because, current state is not STATE_MAN_DOWN_TRIGGERED : mState : " + (String) this.state);
            return;
        }
        this.state = "MAN_DOWN_CANCELED";
        Logger.i(Pair.create("DradaVoManager", "handleCancelAlert"), "LONE_WORKER|MAN_DOWN", ConfigurationLabelHelper.getLabel("cancel DradaVo alert on pre-alarm state : angle = ", n));
        this.resetTimer();
        Logger.i(Pair.create("DradaVoManager", "handleCancelAlert"), "LONE_WORKER|MAN_DOWN", "send UserActivity request with eventType = DradaVoPrealarmCanceled");
        ValviRoManager.getInstance().sendUserActivity(n, "DradaVoPrealarmCanceled");
        if (b) {
            final ValviRoManager valviRoManager = ValviRoManager.getInstance();
            Logger.i(Pair.create("ValviRoManager", "cancelDradavoAlarm"), "LONE_WORKER", "cancelling mandwon alarm service ");
            final DradaVoDetector detector = valviRoManager.dradaVoDetector;
            if (detector != null) {
                detector.orientation = -1;
                detector.calibrationStarted = false;
                detector.alertPending = false;
                detector.dradaVoDetected = false;
                detector.enabled = false;
            }
        }
        for (STWValviRoManager.DradaVoCallback callback : (HashSet<STWValviRoManager.DradaVoCallback>) InternalValviRoManager.getInstance().dradaVoCallbacks) {
            callback.dradaVoAlertCanceled();
        }
    }

    /**
     * Any running timer is cancelled before a new one is made, so at most one stays active. The
     * task runs immediately and then every 200 ms.
     */
    public void startTimer(final long timeOffset, final Bundle stateBundle) {
        this.timeOffset = timeOffset;
        this.stateBundle = stateBundle;
        if (this.timer != null) {
            ((Timer) this.timer).cancel();
            ((Timer) this.timer).purge();
            this.timer = null;
        }
        this.timer = new Timer();
        ((UploadTaskHandler) this.handler).obtainMessage(2).sendToTarget();
        this.startTimeMillis = System.currentTimeMillis();
        ((Timer) this.timer).schedule(new DelayedActionTask(this, 3), 0L, 200L);
    }

    /**
     * Remaps segment numbers when the representation is refreshed. If the old index is null, the
     * null index is kept. If it is implicit or empty, the new index is used with the shift
     * unchanged.
     */
    public DradaVoManager resolveSegmentAt(final long periodDuration, final StreamRepresentation representation) throws BehindLiveWindowException {
        final SegmentIndex oldIndex = ((StreamRepresentation) this.timer).getIndex();
        final SegmentIndex newIndex = representation.getIndex();
        if (oldIndex == null) {
            return new DradaVoManager(periodDuration, representation, (StreamSource) this.stateBundle, (ChunkExtractor) this.state, this.timeOffset, oldIndex);
        }
        if (!oldIndex.isExplicit()) {
            return new DradaVoManager(periodDuration, representation, (StreamSource) this.stateBundle, (ChunkExtractor) this.state, this.timeOffset, newIndex);
        }
        final long segmentCount = oldIndex.getSegmentCount(periodDuration);
        if (segmentCount == 0L) {
            return new DradaVoManager(periodDuration, representation, (StreamSource) this.stateBundle, (ChunkExtractor) this.state, this.timeOffset, newIndex);
        }
        final long firstSegmentNum = oldIndex.getFirstSegmentNum();
        final long firstSegmentTime = oldIndex.getTimeUs(firstSegmentNum);
        final long segmentLimit = segmentCount + firstSegmentNum;
        final long lastSegmentNum = segmentLimit - 1L;
        final long lastSegmentEndTime = oldIndex.getTimeUs(lastSegmentNum) + oldIndex.getDurationUs(lastSegmentNum, periodDuration);
        final long newFirstSegmentNum = newIndex.getFirstSegmentNum();
        final long newFirstSegmentTime = newIndex.getTimeUs(newFirstSegmentNum);
        final long timeOffset = this.timeOffset;
        long newOffset;
        // The new index must continue where the old one ends or overlap it.
        if (lastSegmentEndTime != newFirstSegmentTime) {
            // A gap between the old end and the new start throws BehindLiveWindowException.
            if (lastSegmentEndTime < newFirstSegmentTime) {
                throw new BehindLiveWindowException();
            }
            // The new index starts before the old one, so the old start is looked up in the new
            // index.
            if (newFirstSegmentTime < firstSegmentTime) {
                newOffset = timeOffset - (newIndex.getSegmentNum(firstSegmentTime, periodDuration) - firstSegmentNum);
            }
            else {
                final long oldSegmentNum = oldIndex.getSegmentNum(newFirstSegmentTime, periodDuration);
                newOffset = oldSegmentNum - newFirstSegmentNum + timeOffset;
            }
        }
        else {
            newOffset = segmentLimit - newFirstSegmentNum + timeOffset;
        }
        return new DradaVoManager(periodDuration, representation, (StreamSource) this.stateBundle, (ChunkExtractor) this.state, newOffset, newIndex);
    }

    /**
     * Here stateBundle holds the timer-variant manager; the timer is stopped first, then this
     * observer is unregistered. Nothing happens if it is already null.
     */
    public void resetTimer() {
        Logger.d(Pair.create("DradaVoManager", "resetTimer"), "LONE_WORKER|MAN_DOWN", "reset timer");
        if (this.stateBundle != null) {
            if (((DradaVoManager) this.stateBundle).timer != null) {
                ((UploadTaskHandler) ((DradaVoManager) this.stateBundle).handler).obtainMessage(1).sendToTarget();
                ((Timer) ((DradaVoManager) this.stateBundle).timer).cancel();
                ((Timer) ((DradaVoManager) this.stateBundle).timer).purge();
                ((DradaVoManager) this.stateBundle).timer = null;
            }
            ((ObserverRegistry) ((DradaVoManager) this.stateBundle).state).unregister((DradaVoTimerObserver) this.handler);
            this.stateBundle = null;
        }
    }

    /**
     * Uses startTimeMillis as the period duration argument. Returns first available segment plus
     * count minus one, in shifted numbering.
     */
    public long getLastSegmentNum(final long nowTime) {
        final SegmentIndex segmentIndex = (SegmentIndex) this.handler;
        final long firstAvailable = segmentIndex.getFirstAvailableSegmentNum(this.startTimeMillis, nowTime);
        final long shift = this.timeOffset;
        final long availableCount = segmentIndex.getAvailableSegmentCount(this.startTimeMillis, nowTime);
        final long firstShifted = firstAvailable + shift;
        return firstShifted + availableCount - 1L;
    }

    /**
     * Start time plus duration of the same segment, with shifted numbers mapped back to local
     * ones.
     */
    public long getSegmentEndTime(final long segmentNum) {
        final long segmentIndex = this.getSegmentIndex(segmentNum);
        final SegmentIndex index = (SegmentIndex) this.handler;
        final long localNum = segmentNum - this.timeOffset;
        final long startTimeMillis = this.startTimeMillis;
        return index.getDurationUs(localNum, startTimeMillis) + segmentIndex;
    }

    public long getSegmentIndex(final long segmentNum) {
        final long localNum = segmentNum - this.timeOffset;
        return ((SegmentIndex) this.handler).getTimeUs(localNum);
    }
}
