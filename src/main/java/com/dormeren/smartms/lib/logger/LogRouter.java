/*
 * Collects log calls into an unbounded channel and keeps the sinks they go to, grouped by
 * formatter. The constructor starts a background coroutine on the IO dispatcher under a supervisor
 * job and hands it this router. enqueueLog only queues a LogModel, and addSink locks the map while
 * it updates it.
 */
package com.dormeren.smartms.lib.logger;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;

public final class LogRouter implements LogTarget {

    /**
     * Keys are formatters; each value is the list of sinks that share that formatter.
     */
    public final HashMap sinksByFormatter = new HashMap<>();
    /**
     * Capacity Integer.MAX_VALUE makes the channel unbounded, so offer does not fail for lack of
     * room.
     */
    public final Channel<LogModel> eventChannel = ChannelKt.Channel(Integer.MAX_VALUE, BufferOverflow.SUSPEND, null);
    public Pair tagPair;

    public LogRouter() {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        // Launches a background coroutine bound to this router.
        LogDispatch.start(CoroutineScopeKt.CoroutineScope(dispatcher.plus(job)), this);
    }

    public final void addSink(LogSink logSink, LogFormatter logFormatter) {
        synchronized (this.sinksByFormatter) {
            ArrayList list = (ArrayList) this.sinksByFormatter.get(logFormatter);
        
            if (list != null) {
                list.add(logSink);
            } else {
                Serializable serializable = (Serializable) this.sinksByFormatter.put(logFormatter, new ArrayList<>(java.util.Arrays.asList(logSink)));
            }
        }
    }

    public final void enqueueLog(String str, Pair pair, LogLevel logLevel, String str2, Throwable th) {
        Date date = new Date();
        // The stack trace is taken only when tagPair is set, on the calling thread, before the
        // entry reaches the background coroutine.
        StackTraceElement[] stackTrace = this.tagPair != null ? Thread.currentThread().getStackTrace() : null;
        this.eventChannel.offer(new LogModel(date, str, pair, logLevel, str2, th, stackTrace));
    }
}
