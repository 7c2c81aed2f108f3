package process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;

/**
 * Tells one process listener that the process auto cleaning alarm fired (retention when the flag is
 * set, grace otherwise); ProcessAutoCleaningReceiver runs one per listener on the task executor.
 */
public final class ProcessUpdateTask implements Runnable {
    public final OnProcessUpdateListener listener;
    public final Context context;
    public final boolean isRetention;

    public ProcessUpdateTask(OnProcessUpdateListener listener, Context context, boolean isRetention) {
        this.listener = listener;
        this.context = context;
        this.isRetention = isRetention;
    }

    @Override
    public void run() {
        listener.processAutoCleaning(context, isRetention);
    }
}
