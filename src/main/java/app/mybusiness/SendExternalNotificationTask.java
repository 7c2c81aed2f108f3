/*
 * Posts a JSON notification about a process event to an external system's URL on a background
 * thread and reports whether it was accepted. doInBackground builds the body from the request's
 * token, system id and params plus the account's user name, sends it with an empty header list,
 * and returns the result type as an Integer, or 19 when no result came back. onResult then maps
 * that Integer to the callback: 17 means success and anything else an error with code 2.
 * onException reports code 3.
 */
package app.mybusiness;

import app.async.tasks.DownloadUrlSource;
import android.util.Pair;

import account.AccountManager;
import app.download.HttpRequestWrapper;
import app.download.HttpResult;
import app.messaging2.ExternalNotificationResultCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.logger.Logger;
import core.SdkEnvironment;
import java.util.ArrayList;
import mybusiness.ExternalSystemRequest;
import org.json.JSONException;
import org.json.JSONObject;
import app.task.AsyncTaskBase;
public final class SendExternalNotificationTask extends AsyncTaskBase {

    public final ExternalNotificationResultCallback callback;
    public final ExternalSystemRequest request;

    public SendExternalNotificationTask(ExternalSystemRequest request,
                                        ExternalNotificationResultCallback callback) {
        super(null, null, 1);
        this.callback = callback;
        this.request = request;
    }

    @Override
    public Object doInBackground(Object parameter) {
        String token = request.token;
        String login = AccountManager.instance
          .getUserName(SdkEnvironment.sdkState.context);
        String processId = request.systemId;
        String widgetUUID = request.params.getWidgetUUID();
        String event = request.params.getEvent();
        JSONObject startTime = request.params.getStartTime();
        JSONObject stopTime = request.params.getStopTime();
        String oURL = request.params.getUrl();

        ArrayList oHeaderData = new ArrayList<>();

        // Fields are put in this order; a JSONException stops the remaining puts, and the partly
        // filled object is still serialized and sent below.
        JSONObject jsdata = new JSONObject();
        try {
            jsdata.put("Token", token);
            jsdata.put("MSISDN", login);
            jsdata.put("ProcessID", processId);
            jsdata.put("WidgetUUID", widgetUUID);
            jsdata.put("Event", event);

            // Missing start or stop times are written as explicit JSON null, so the StartTime and
            // EndTime keys appear in the body even when the times are absent.
            if (startTime != null) {
                jsdata.put("StartTime", startTime);
            } else {
                jsdata.put("StartTime", JSONObject.NULL);
            }
            if (stopTime != null) {
                // The stop time goes out under the key EndTime, not StopTime.
                jsdata.put("EndTime", stopTime);
            } else {
                jsdata.put("EndTime", JSONObject.NULL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final HttpRequestWrapper oRequest = new HttpRequestWrapper(0);

        String oValues = jsdata.toString();
        DownloadUrlSource okResultHandler = new DownloadUrlSource(
          oURL, 6
        );

        HttpResult oResult =
          oRequest.performRequest("POST", oHeaderData,
            oValues, false,
            okResultHandler);
        // Value kept when performRequest returns null; because it differs from 17, onResult treats
        // it as a failure.
        int iResult = 19;

        if (oResult != null) {
            iResult = oResult.type;
        } else {
            Logger.w(
              Pair.create("SendExternalSystemNotificationBackgroundTask",
                "allocateToken"), "MY_BUSINESS",
              "httpResult is null");
        }
        return iResult;
    }

    @Override
    public void onResult(Object oResult) {
        // A null Integer also counts as a failure, so a set callback gets exactly one of onError
        // or onSuccess per result.
        final Integer httpResultCode = (Integer) oResult;
        if (callback != null) {
            // 17 is the result code of a successful request
            if (httpResultCode == null || 17
              != httpResultCode.intValue()) {
                callback.onError(
                  new MyBusinessError(2,
                    "Cannot send notification to external system"));
            } else {
                callback.onSuccess(null);
            }
        }
    }


    @Override
    public void onException(Exception exception) {
        if (callback != null) {
            callback.onError(
              new MyBusinessError(3,
                "send Notification to external system failed"));
        }
    }

}
