/*
 * Turns Android Messages into callbacks on one of two targets. With handlerType 0 it forwards what
 * codes 1, 2 and 3 to an AsyncTaskBase as started, error and result, provided the task's lifecycle
 * is absent or not destroyed. Otherwise it treats the target as a timer owner and reports ticks
 * with elapsed time, start, stop and finish to its registered observers. After stop or finish it
 * cancels the owner's Timer.
 */
package app.timer;

import logging.LogHelper;
import app.valviro.dradavo.DradaVoManager;
import app.media.MessageHandler;
import app.observers.ObserverRegistry;
import app.task.AsyncTaskBase;

import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import java.util.Timer;

import androidx.lifecycle.Lifecycle;

import com.dormeren.smartms.lib.core.util.timer.SmartMSTimerObserver;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * One class serves two targets, chosen by handlerType: 0 expects an AsyncTaskBase target, any
 * other value a DradaVoManager; a mismatched target fails with ClassCastException.
 */
public final class TimerMessageHandler implements MessageHandler {

    public final int handlerType;

    /**
     * Cast on each message to the type that handlerType selects; the constructor never checks it.
     */
    public final Object target;

    public TimerMessageHandler(Object target, int handlerType) {
        this.handlerType = handlerType;
        this.target = target;
    }

    public final void handleMessage(Message message) {
        Object obj = null;
        switch (this.handlerType) {
            case 0:
                // A null message is ignored only in this branch; the timer branch reads
                // message.what without a guard.
                if (message != null) {
                    int what = message.what;
                    Lifecycle.State initialized = Lifecycle.State.INITIALIZED;
                    AsyncTaskBase task = (AsyncTaskBase) this.target;
                    if (what != 1) {
                        Exception wrapper = null;
                        if (what != 2) {
                            if (what == 3) {
                                Lifecycle lifecycle = task.lifecycle;
                                // compareTo(INITIALIZED) >= 0 excludes only DESTROYED, so results
                                // still arrive for a task whose owner is merely created or
                                // stopped; a null lifecycle always delivers.
                                if (lifecycle == null || lifecycle.getCurrentState().compareTo(initialized) >= 0) {
                                    Object result = message.obj;
                                    if (result != null) {
                                        obj = result;
                                    }
                                    task.onResult(obj);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        Lifecycle lifecycle2 = task.lifecycle;
                        if (lifecycle2 == null || lifecycle2.getCurrentState().compareTo(initialized) >= 0) {
                            Object exception = message.obj;
                            if (exception != null) {
                                // A non-null obj that is not an Exception throws
                                // ClassCastException here; a null obj reports onError(null).
                                wrapper = (Exception) exception;
                                obj = wrapper;
                            }
                            task.onError(wrapper);
                            return;
                        }
                        return;
                    }
                    Lifecycle lifecycle3 = task.lifecycle;
                    if (lifecycle3 == null || lifecycle3.getCurrentState().compareTo(initialized) >= 0) {
                        task.onStarted();
                        return;
                    }
                    return;
                }
                return;
            default:
                int event = message.what;
                Object owner = this.target;
                if (event == 0) {
                    // Elapsed time is measured from the owner's start. For example, a start at
                    // 10000 ms and a tick at 13500 ms gives 3500, which is logged and sent to each
                    // observer.
                    long elapsed = System.currentTimeMillis() - ((DradaVoManager) owner).startTimeMillis;
                    Logger.d(Pair.create("SmartMSTimer", "TimerHandler"), "TIMER", LogHelper.withPrefix(elapsed, "TimerListener : onTick timeMillis = "));
                    ObserverRegistry tickObservers = (ObserverRegistry) ((DradaVoManager) owner).state;
                    synchronized (tickObservers.observers) {
                        // Observers are notified from the last index down while the list's lock is
                        // held. If one removes itself from the same list during its callback, the
                        // lower indexes still to be visited keep their positions.
                        for (int size = tickObservers.observers.size() - 1; size >= 0; size--) {
                            ((SmartMSTimerObserver) tickObservers.observers.get(size)).onTick(elapsed);
                        }
                    }
                    return;
                } else if (event != 1) {
                    if (event == 2) {
                        // Unlike stop and finish, a start leaves the owner's Timer in place.
                        ObserverRegistry startObservers = (ObserverRegistry) ((DradaVoManager) owner).state;
                        synchronized (startObservers.observers) {
                            for (int size2 = startObservers.observers.size() - 1; size2 >= 0; size2--) {
                                ((SmartMSTimerObserver) startObservers.observers.get(size2)).onTimerStarted();
                            }
                        }
                        Logger.d(Pair.create("SmartMSTimer", "TimerHandler"), "TIMER", "TimerListener : onTimerStarted");
                        return;
                    } else if (event == 3) {
                        ObserverRegistry finishObservers = (ObserverRegistry) ((DradaVoManager) owner).state;
                        // The owner's stateBundle goes unchanged to every onTimerFinished, so all
                        // observers receive the same Bundle instance.
                        Bundle bundle = (Bundle) ((DradaVoManager) owner).stateBundle;
                        synchronized (finishObservers.observers) {
                            for (int size3 = finishObservers.observers.size() - 1; size3 >= 0; size3--) {
                                ((SmartMSTimerObserver) finishObservers.observers.get(size3)).onTimerFinished(bundle);
                            }
                        }
                        // The reset comes after the observers run, so they still see the timer in
                        // place during onTimerFinished.
                        resetTimer((DradaVoManager) owner);
                        Logger.d(Pair.create("SmartMSTimer", "TimerHandler"), "TIMER", "TimerListener : onTimerFinished");
                        return;
                    } else {
                        // Any other what code is ignored.
                        return;
                    }
                } else {
                    // Stop notifies onTimerStopped, then resets the timer, and only then logs.
                    ObserverRegistry stopObservers = (ObserverRegistry) ((DradaVoManager) owner).state;
                    synchronized (stopObservers.observers) {
                        for (int size4 = stopObservers.observers.size() - 1; size4 >= 0; size4--) {
                            ((SmartMSTimerObserver) stopObservers.observers.get(size4)).onTimerStopped();
                        }
                    }
                    resetTimer((DradaVoManager) owner);
                    Logger.d(Pair.create("SmartMSTimer", "TimerHandler"), "TIMER", "TimerListener : onTimerStopped");
                    return;
                }
        }
    }

    /** After finish or stop the timer stops ticking: its java.util.Timer is cancelled and dropped. */
    private static void resetTimer(DradaVoManager owner) {
        Timer timer = (Timer) owner.timer;
        if (timer != null) {
            // A cancelled java.util.Timer cannot schedule again, so purge clears cancelled tasks
            // from its queue and nulling the field lets the owner create a new Timer.
            timer.cancel();
            timer.purge();
            owner.timer = null;
        }
    }
}
