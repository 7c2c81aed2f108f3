/*
 * Process-wide holder for two cancellable main-thread timers, each kept as a Handler and Runnable
 * pair in untyped slots: sessionHandlerProvider with repositoryProvider for the session answer
 * timeout, executorProvider with viewProvider for the emergency cellular timer. getInstance
 * creates the shared holder with all slots null. Starting the answer timer always stops the
 * previous one first, so its task is removed before a new one is posted.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;


import voip.DelayedAnswerTask;
import app.di.PreferenceStore;
import com.dormeren.smartms.voip.SessionType;

public final class EmojiMetadataHolder {
    /**
     * Handler of the emergency cellular timer; stopEmergencyCellularTimer removes viewProvider
     * from it and then clears this slot.
     */
    public Object executorProvider;
    public Object viewProvider;
    /**
     * Handler of the answer timer; non-null only between a start that posts a task and the next
     * stop, and stop acts only while it is set.
     */
    public Object sessionHandlerProvider;
    /**
     * The DelayedAnswerTask posted on that handler; stop leaves it in place but reads it only
     * while the handler is set.
     */
    public Object repositoryProvider;

    public static EmojiMetadataHolder instance = null;

    public EmojiMetadataHolder(Object executorProvider, Object sessionHandlerProvider, Object viewProvider, Object repositoryProvider) {
        this.executorProvider = executorProvider;
        this.sessionHandlerProvider = sessionHandlerProvider;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public EmojiMetadataHolder() {
    }

    /**
     * Class-level lock so threads racing on first use do not each build a holder.
     */
    public static EmojiMetadataHolder getInstance() {
        synchronized (EmojiMetadataHolder.class) {
            if (instance == null) {
                instance = new EmojiMetadataHolder(null, null, null, null);
            }
            return instance;
        }
    }

    /**
     * Starts the answer timeout of a session just received: if it is neither answered nor refused
     * within the server's answer time (seconds; PoC sessions use voip_session_answer_time_poc, or
     * voip_session_answer_time_emergency_poc for an emergency one, every other session
     * voip_session_answer_time_live), DelayedAnswerTask rejects it with TIMEOUT. No answer time
     * configured (0 or none) starts no timer. A timer still running is replaced.
     */
    public void startDelayedSessionAnswerTimer(Context context, String sessionId, SessionType sessionType, boolean isEmergency) {
        String key;
        if (sessionType == SessionType.WALKIETALKIE) {
            key = isEmergency ? "voip_session_answer_time_emergency_poc" : "voip_session_answer_time_poc";
        } else {
            key = "voip_session_answer_time_live";
        }
        // Missing, blank or non-numeric values all end as 0: " 20 " trims to 20 seconds, while
        // "20s" throws NumberFormatException and falls back to 0.
        long delaySeconds = 0L;
        try {
            String value = PreferenceStore.getPreferences(context).getString(key, null);
            if (value != null) {
                delaySeconds = Long.parseLong(value.trim());
            }
        } catch (NumberFormatException e) {
            delaySeconds = 0L;
        }
        // Stopping before the zero check means a session with no answer time still cancels the
        // previous session's timer.
        stopDelayedSessionAnswerTimer();
        if (delaySeconds <= 0L) {
            Logger.d(Pair.create("VoipCallDelayTimer", "startDelayedSessionAnswerTimer"), "VOIP", "no answer time configured (" + key + ")");
            return;
        }
        // Main looper, so DelayedAnswerTask runs on the main thread whichever thread started the
        // timer.
        Handler handler = new Handler(Looper.getMainLooper());
        DelayedAnswerTask task = new DelayedAnswerTask(sessionId);
        sessionHandlerProvider = handler;
        repositoryProvider = task;
        // Seconds to milliseconds, e.g. a configured 30 posts the task 30000 ms later.
        handler.postDelayed(task, delaySeconds * 1000L);
        Logger.d(Pair.create("VoipCallDelayTimer", "startDelayedSessionAnswerTimer"), "VOIP",
                "startDelayedSessionAnswerTimer: sessionId = " + sessionId + " - delay = " + delaySeconds + "s");
    }

    public void stopDelayedSessionAnswerTimer() {
        Handler handler = (Handler) sessionHandlerProvider;
        if (handler != null) {
            DelayedAnswerTask task = (DelayedAnswerTask) repositoryProvider;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            sessionHandlerProvider = null;
            Logger.d(Pair.create("VoipCallDelayTimer", "stopDelayedSessionAnswerTimer"), "VOIP", "stopDelayedSessionAnswerTimer");
        }
    }

    public void stopEmergencyCellularTimer() {
        Handler handler = (Handler) executorProvider;
        if (handler != null) {
            Runnable task = (Runnable) viewProvider;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            executorProvider = null;
            Logger.i(Pair.create("VoipCallDelayTimer", "stopEmergencyCellularTimer"), "VOIP", "stopEmergencyCellularTimer");
        }
    }
}
