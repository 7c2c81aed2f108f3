/*
 * Handles the outcome of a request that synchronizes the last repeat read of a process, logging
 * each outcome under MY_BUSINESS|SIP and forwarding it to an optional operation callback. Success
 * calls onSuccess. onFailure reports code 4 and onError code 2 through BusinessErrorReporter, each
 * with a fixed message. A null callback leaves only the log entry.
 */
package app.mybusiness;

import android.util.Pair;

import app.sip.request.BaseRequest;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

public final class SyncLastRepeatReadCallback extends DataProvider {

  public final STWOperationCallback callback;

  public SyncLastRepeatReadCallback(STWOperationCallback callback) {
    super(24);
    this.callback = callback;
  }

  @Override
  public void onSuccess(Object result) {
    Logger.d(Pair.create("MyBusinessManager",
      "sendProcessSyncLastRepeatReadRequest"),
      "MY_BUSINESS|SIP", "process sync last repeat read successfully sync");
    if (null != callback) {
      callback.onSuccess();
    }
  }

  @Override
  public void onFailure(String msg) {
    // The msg argument is left out of this log line, whereas the error path logs the numeric code
    // via ConfigurationLabelHelper.
    Logger.w(Pair.create("MyBusinessManager",
      "sendProcessSyncLastRepeatReadRequest"),
      "MY_BUSINESS|SIP",
      "process sync last repeat read failed to sync");
    if (null != callback) {
      BusinessErrorReporter.reportError(4,
        "Last repeat synchronization failed", callback);
    }
  }

  @Override
  public void onError(BaseRequest request, int errorCode) {
    Logger.w(Pair.create("MyBusinessManager",
      "sendProcessSyncLastRepeatReadRequest"),
      "MY_BUSINESS|SIP",
      ConfigurationLabelHelper.getLabel(
        "process sync last repeat read failed to sync with error : ",
        errorCode));
    if (null != callback) {
      BusinessErrorReporter.reportError(2,
        "An error occurred while trying to synchronize last repeat process.", callback);
    }
  }
}
