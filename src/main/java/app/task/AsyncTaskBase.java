package app.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.Lifecycle;

import app.timer.TimerMessageHandler;

/**
 * A task that runs doInBackground on the thread that runs it (it is handed to an executor) and
 * reports back on the main thread through TimerMessageHandler: message 1 when it starts, 3 with
 * the result, 2 with the exception it threw. With a lifecycle, the reports are delivered only
 * while that lifecycle is at least INITIALIZED.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> implements Runnable {

    public final Lifecycle lifecycle;

    public final Params param;

    public final int kind;

    private volatile boolean cancelled;

    private final Handler handler;

    public AsyncTaskBase(Lifecycle lifecycle, Params param, int kind) {
        this.lifecycle = lifecycle;
        this.param = param;
        this.kind = kind;
        final TimerMessageHandler callback = new TimerMessageHandler(this, 0);
        this.handler = new Handler(Looper.getMainLooper(), msg -> {
            callback.handleMessage(msg);
            return true;
        });
    }

    public abstract Result doInBackground(Params params);

    @Override
    public void run() {
        handler.sendMessage(Message.obtain(handler, 1));
        try {
            Result result = doInBackground(param);
            handler.sendMessage(Message.obtain(handler, 3, result));
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, 2, e));
        }
    }

    /** Results that arrive after this are handed to onCancelled instead of onPostExecute. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void onStarted() {
    }

    public void onResult(Object result) {
        if (cancelled) {
            onCancelled((Result) result);
        } else {
            onPostExecute((Result) result);
        }
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled(Result result) {
    }

    /** The exception doInBackground threw; passed on to onException. */
    public void onError(Exception e) {
        onException(e);
    }

    /** Passed on to onFailure. */
    public void onException(Exception e) {
        onFailure(e);
    }

    public void onFailure(Exception e) {
    }
}
