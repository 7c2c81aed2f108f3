package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.dormeren.smartms.lib.logger.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import javax.inject.Provider;

import androidx.viewbinding.ViewBinding;
import checks.Preconditions;
import emoji.CharacterSet;
import emoji.MetadataEntry;
import metadata.TableBuffer;
import presentation.ViewPresenter;
import presentation.ViewPresenterImpl;
import repository.RepositoryProvider;
import session.SessionHandler;
import tables.MetadataTable;
import app.task.TaskRunnable;
import voip.DelayedAnswerTask;
import app.di.PreferenceStore;
import com.dormeren.smartms.voip.SessionType;

/**
 * One class used in several roles; what each Object field holds depends on the constructor and
 * method used.
 */
public final class EmojiMetadataHolder implements Provider, ViewBinding {
    public Object executorProvider;
    public Object viewProvider;
    public Object sessionHandlerProvider;
    public Object repositoryProvider;

    public static EmojiMetadataHolder instance = null;

    public EmojiMetadataHolder(Object executorProvider, Object sessionHandlerProvider, Object viewProvider, Object repositoryProvider) {
        this.executorProvider = executorProvider;
        this.sessionHandlerProvider = sessionHandlerProvider;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Reads a flatbuffer-style table: the vector at field slot 6 is found by following its stored
     * relative offset.
     */
    public EmojiMetadataHolder(Typeface typeface, TableBuffer table) {
        this.repositoryProvider = typeface;
        this.executorProvider = table;
        // The CharacterSet starts with size 1024.
        int length = 1024;
        this.viewProvider = new CharacterSet(length);

        int offset = table.offset(6);
        int count = 0;
        if (offset != 0) {
            int start = table.position + offset;
            count = ((ByteBuffer) table.buffer).getInt(start + ((ByteBuffer) table.buffer).getInt(start));
        }

        // Two chars per entry, enough for one codepoint, which may be a surrogate pair; for
        // example, 3 entries need 6 chars.
        this.sessionHandlerProvider = new char[(count * 2)];
        // Same lookup repeated to get the loop bound.
        offset = table.offset(6);
        count = 0;
        if (offset != 0) {
            offset += table.position;
            count = ((ByteBuffer) table.buffer).getInt(offset + ((ByteBuffer) table.buffer).getInt(offset));
        }

        for (int i = 0; i < count; i++) {
            MetadataEntry emojiMetadata = new MetadataEntry(this, i);
            MetadataTable table2 = emojiMetadata.getTable();
            int offset2 = table2.offset(4);
            int codepoint = 0;
            // An absent field reads as codepoint 0.
            if (offset2 != 0) {
                codepoint = ((ByteBuffer) table2.buffer).getInt(offset2 + table2.position);
            }

            Character.toChars(codepoint, (char[]) this.sessionHandlerProvider, i * 2);
            // An entry's length must be at least 1, because it is put at index range 0..length-1.
            Preconditions.checkArgument("invalid metadata codepoint length", emojiMetadata.getLength() > 0);
            ((CharacterSet) this.viewProvider).put(emojiMetadata, 0, emojiMetadata.getLength() - 1);
        }
    }

    public EmojiMetadataHolder() {
    }

    /**
     * Lazily created under the class lock, so concurrent callers all get the same instance.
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
        long delaySeconds = 0L;
        try {
            String value = PreferenceStore.getPreferences(context).getString(key, null);
            if (value != null) {
                delaySeconds = Long.parseLong(value.trim());
            }
        } catch (NumberFormatException e) {
            delaySeconds = 0L;
        }
        stopDelayedSessionAnswerTimer();
        if (delaySeconds <= 0L) {
            Logger.d(Pair.create("VoipCallDelayTimer", "startDelayedSessionAnswerTimer"), "VOIP", "no answer time configured (" + key + ")");
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        DelayedAnswerTask task = new DelayedAnswerTask(sessionId);
        sessionHandlerProvider = handler;
        repositoryProvider = task;
        handler.postDelayed(task, delaySeconds * 1000L);
        Logger.d(Pair.create("VoipCallDelayTimer", "startDelayedSessionAnswerTimer"), "VOIP",
                "startDelayedSessionAnswerTimer: sessionId = " + sessionId + " - delay = " + delaySeconds + "s");
    }

    /**
     * This method is a no-op unless a handler is set; clearing it makes a second call do nothing.
     */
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
            TaskRunnable task = (TaskRunnable) viewProvider;
            if (task != null) {
                handler.removeCallbacks(task);
            }
            executorProvider = null;
            Logger.i(Pair.create("VoipCallDelayTimer", "stopEmergencyCellularTimer"), "VOIP", "stopEmergencyCellularTimer");
        }
    }

    /**
     * Valid only on an instance built by the four-provider constructor; otherwise the casts fail.
     */
    @Override
    public final Object get() {
        return new ViewPresenterImpl((Executor) ((Provider) this.executorProvider).get(), (SessionHandler) ((Provider) this.sessionHandlerProvider).get(), (ViewPresenter) ((Provider) this.viewProvider).get(), (RepositoryProvider) ((Provider) this.repositoryProvider).get());
    }

    @Override
    public final View getRoot() {
        return (RelativeLayout)this.executorProvider ;
    }
}
