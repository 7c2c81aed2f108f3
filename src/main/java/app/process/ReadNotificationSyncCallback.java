/*
 * Relays the result of a read-notification synchronisation request to an operation callback,
 * without logging and without a handler. Success calls onSuccess. A request error is reported with
 * code 3 and a failure with code 2 through the business error reporter. A null callback makes all
 * three outcomes do nothing.
 */
package app.process;

import app.sip.request.BaseRequest;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

public final class ReadNotificationSyncCallback extends DataProvider {

    /**
     * The callback
     */
    public final STWOperationCallback callback;

    /**
     * Constructor.
     *
     * @param callback the callback
     */
    public ReadNotificationSyncCallback(STWOperationCallback callback) {
        super(24);
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(BaseRequest request, int errorCode) {
        if (callback != null) {
            BusinessErrorReporter.reportError(3, "An error occurred while synchronizing read notification.", callback);
        }
    }

    @Override
    public void onFailure(String data) {
        if (callback != null) {
            BusinessErrorReporter.reportError(2, "An error occurred while synchronizing read notification.", callback);
        }
    }
}
