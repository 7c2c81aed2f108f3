package com.dormeren.smartms.lib.logger;

import Cn.Dispatchers;
import Cn.E_2;
import Cn.z0_2;
import En.i_2;
import Jn.d_2;
import Yl.o_2;
import b8.g_2;
import lo.a_2;
import app.async.tasks.ContinuationWorker;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Queues log events on a channel and groups sinks under the formatter that produces their text.
 */
public final class LogRouter implements LogTarget {

    public final HashMap sinksByFormatter = new HashMap<>();
    /**
     * Capacity Integer.MAX_VALUE means that in practice enqueueLog never blocks the calling
     * thread.
     */
    public final i_2 eventChannel = a_2.b(Integer.MAX_VALUE, 6, null);
    public Pair tagPair;

    public LogRouter() {
        d_2 dispatcher = Dispatchers.b;
        z0_2 job = E_2.d();
        // Launches a background coroutine bound to this router.
        E_2.u(E_2.b(g_2.w(dispatcher, job)), null, null, new ContinuationWorker(16, null, this), 3);
    }

    public final void addSink(LogSink logSink, LogFormatter logFormatter) {
        // Locks the map so that concurrent registrations for the same formatter do not overwrite
        // each other's lists.
        synchronized (this.sinksByFormatter) {
            ArrayList list = (ArrayList) this.sinksByFormatter.get(logFormatter);
        
            if (list != null) {
                list.add(logSink);
            } else {
                // Only the first sink for a formatter creates the list. Later sinks are appended
                // to it.
                Serializable serializable = (Serializable) this.sinksByFormatter.put(logFormatter, o_2.U(new LogSink[]{logSink}));
            }
        }
    }

    public final void enqueueLog(String str, Pair pair, LogLevel logLevel, String str2, Throwable th) {
        Date date = new Date();
        // The stack is captured on the caller's thread, because it is lost once the event moves to
        // the background coroutine. This only happens when tagPair is set.
        StackTraceElement[] stackTrace = this.tagPair != null ? Thread.currentThread().getStackTrace() : null;
        this.eventChannel.l(new LogModel(pair, logLevel, str, str2, th, date, stackTrace));
    }
}
