/*
 * Relays forward-process events to an optional STWForwardProcessCallback and logs each stage under
 * the ProcessManager forwardProcess tag. A start is only logged, a success passes the Uri on, and
 * a failure becomes a MyBusinessError. With a null callback only the logging happens.
 */
package app.process;

import android.net.Uri;
import android.util.Pair;

import app.mybusiness.ForwardCallback;

import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWForwardProcessCallback;
import com.dormeren.smartms.lib.logger.Logger;

public final class ForwardProcessCallback implements ForwardCallback {
    public final STWForwardProcessCallback callback;

    public ForwardProcessCallback(STWForwardProcessCallback stwForwardProcessCallback) {
        this.callback = stwForwardProcessCallback;
    }

    @Override // app.mybusiness.ForwardCallback
    public void onStart() {
        Logger.i(Pair.create("ProcessManager", "forwardProcess"), "MY_BUSINESS_PROCESS", "Forward process operation started");
    }

    @Override // app.mybusiness.ForwardCallback
    public void onSuccess(Uri uri) {
        Logger.i(Pair.create("ProcessManager", "forwardProcess"), "MY_BUSINESS_PROCESS", "Forward process finished successfully");
        if (this.callback != null) {
            this.callback.onSuccess(uri);
        }
    }

    @Override // app.mybusiness.ForwardCallback
    public void onFailed() {
        Logger.w(Pair.create("ProcessManager", "forwardProcess"), "MY_BUSINESS_PROCESS", "Forward process failed!");
        if (this.callback != null) {
            // onFailed receives no detail, so every failure reports the same code 5 and message.
            this.callback.onError(new MyBusinessError(5, "Forward process operation failed"));
        }
    }
}
