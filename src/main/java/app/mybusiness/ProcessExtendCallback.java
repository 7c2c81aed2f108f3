/*
 * Receives the outcome of a request to extend a process, logs it under the MY_BUSINESS|SIP tag and
 * passes it on to an optional operation callback. Success calls the callback's onSuccess directly.
 * A failure message and an error code are both turned into reports through BusinessErrorReporter,
 * each with its own code. When the callback is null, only the log entry is written.
 */
package app.mybusiness;

import android.util.Pair;

import app.sip.request.BaseRequest;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

public final class ProcessExtendCallback extends DataProvider {

    public final STWOperationCallback callback;

    public ProcessExtendCallback(STWOperationCallback callback) {
        super(24);
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        Logger.d(Pair.create("MyBusinessManager",
          "sendProcessExtendRepeatRequest"),
          "MY_BUSINESS|SIP", "process successfully extended");
        if (null != callback) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(String msg) {
        Logger.w(Pair.create("MyBusinessManager",
          "sendProcessExtendRepeatRequest"),
          "MY_BUSINESS|SIP",
            Intrinsics.stringPlus("process failed to extend ", msg));
        // The failure text only reaches the log; the reported error carries a fixed message with
        // code 4, while onError reports code 2 and logs just the numeric error code.
        if (null != callback) {
            BusinessErrorReporter.reportError(4,
                    "The operation to extend process failed", callback);
        }
    }

    @Override
    public void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("MyBusinessManager",
          "sendProcessExtendRepeatRequest"),
          "MY_BUSINESS|SIP",
            ConfigurationLabelHelper.getLabel(
                    "process extend with error : ",
                    errorCode));
        if (null != callback) {
            BusinessErrorReporter.reportError(2,
                    "An error occurred while trying to extend process.", callback);
        }
    }
}
