package app.process;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;

/**
 * Runnable that delivers the two flags of a process state change to one listener: the only
 * two-flag callback of OnProcessUpdateListener, the process auto save feature of the mobile and
 * of the web client.
 */
public final class NetworkStateTask implements Runnable {
    public final OnProcessUpdateListener listener;
    public final boolean first;
    public final boolean second;

    public NetworkStateTask(OnProcessUpdateListener listener, boolean first, boolean second) {
        this.listener = listener;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.processAutoSaveFeatureChanged(first, second);
        }
    }
}
