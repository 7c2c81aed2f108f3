package com.dormeren.smartms.lib.core.service;

import android.graphics.Typeface;
import android.os.Handler;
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
