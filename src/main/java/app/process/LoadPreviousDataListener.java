/*
 * Adapts the result of a previous-data download for a process to the caller's load callback.
 * onStart forwards straight to onDataDownloaded, and onSuccess hands the process uuid and its JSON
 * data to onLoaded. onError converts the download error code into a MyBusinessError. Every method
 * tolerates a null callback by only logging.
 */
package app.process;

import android.util.Pair;

import app.mybusiness.ProcessDownloadCallback2;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWLoadProcessPreviousDataCallback;
import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONObject;

/**
 * Load previous process data listener.
 */
public final class LoadPreviousDataListener implements ProcessDownloadCallback2 {

    /**
     * The callback
     */
    public final STWLoadProcessPreviousDataCallback callback;

    public LoadPreviousDataListener(STWLoadProcessPreviousDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        // The caller is told that data was downloaded as soon as the operation starts, before any
        // success or error is known.
        Logger.d(Pair.create("ProcessManager", "resetData"), "MY_BUSINESS_PROCESS", "operation reset widget data");
        if (callback != null) {
            callback.onDataDownloaded();
        }
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        Logger.i(
                Pair.create("ProcessManager", "onFailed"),
                "MY_BUSINESS_PROCESS",
                ConfigurationLabelHelper.getLabel("operation failed,  failReason =", errorCode));

        if (callback != null) {
            // Maps the download error codes to caller error codes: 1 becomes 3, 3 becomes 1 and 4
            // becomes 5. Any other code is reported as a failed load (3).
            if (1 == errorCode) {
                // Example: errorCode 4 yields MyBusinessError(5, ...), while an unlisted code such
                // as 2 falls through to the last branch and yields code 3, the same result as code
                // 1.
                callback.onError(new MyBusinessError(3, "Load data failed"));
            } else if (3 == errorCode) {
                callback.onError(new MyBusinessError(1, "One or more params are invalid"));
            } else if (4 == errorCode) {
                callback.onError(new MyBusinessError(5, "No previous data found"));
            } else {
                callback.onError(new MyBusinessError(3, "Load data failed"));
            }
        }
    }

    @Override
    public void onSuccess(String processUuid, JSONObject data) {
        Logger.i(Pair.create("ProcessManager", "onSuccess"), "MY_BUSINESS_PROCESS", "operation Success");

        if (callback != null) {
            // The uuid and JSON object are passed on exactly as received; no copy is made here.
            callback.onLoaded(processUuid, data);
        }
    }
}
