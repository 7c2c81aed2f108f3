/*
 * Runs one of two background jobs, fixed by the constructor used. Mode 0 fetches a phone number's
 * connection status over HTTP and reports it to a SubscriberStatusCallback. Mode 1 logs out and
 * clears app directories, reporting start, error and finish to a ResetAppDataCallBack. onStarted,
 * doInBackground, onError and onPostExecute each switch on mode and cast the shared callback field
 * to the type for that mode. In mode 0, doInBackground returns the parsed status item or null, and
 * onPostExecute turns null into onError.
 */
package app.contacts4;

import android.util.Pair;

import androidx.lifecycle.Lifecycle;

import app.task.AsyncTaskBase;
import app.callback.ConnectionStatusUrlProvider;
import app.download.HttpRequestWrapper;
import app.download.HttpResult;
import app.attachment.download.TemplatePreviewUrlSource;
import app.json.GsonBuilderHelper;
import app.json.JsonSerializer;
import core.SdkEnvironment;

import com.google.gson.JsonSyntaxException;
import com.dormeren.smartms.lib.core.api.account.ResetAppDataCallBack;
import com.dormeren.smartms.lib.core.data.item.SubscriberConnectionStatusItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Map;

public final class SubscriberStatusTask extends AsyncTaskBase {
    /**
     * Set to 0 or 1 by the constructors; any value other than 0 takes the reset path in
     * doInBackground, onStarted and onPostExecute.
     */
    public final int mode;
    /**
     * Held as Object because it stores either callback kind; each cast below works only while mode
     * matches the constructor that stored it.
     */
    public final Object callback;

    public SubscriberStatusTask(Lifecycle taskSortManager, String nextRuleId, SubscriberStatusCallback clos) {
        // The lifecycle and id are passed to the base class with 1, and this constructor selects
        // the status lookup.
        super(taskSortManager, nextRuleId, 1);
        this.mode = 0;
        this.callback = (Object) clos;
    }

    @Override
    public Object doInBackground(Object object) {
        switch (this.mode) {
            case 0: {
                // The argument must be the phone number string; any other type fails this cast.
                final String phoneNumber = (String) object;

                final TemplatePreviewUrlSource httpRequestUrlSource = new TemplatePreviewUrlSource(phoneNumber);

                HttpResult httpResult = null;
                SubscriberConnectionStatusItem subscriberConnectionStatusItem = null;

                // No parameters are sent with the GET request.
                ArrayList postParams = new ArrayList();

                try {
                    HttpRequestWrapper httpPostRequestWrapper = new HttpRequestWrapper(1);

                    // The request URL is derived from the phone number through
                    // ConnectionStatusUrlProvider.
                    httpResult = httpPostRequestWrapper.performRequest("GET", postParams, null, true, new ConnectionStatusUrlProvider(httpRequestUrlSource));

                    String httpResultData = null;

                    if (httpResult != null) {
                        // The body is taken as text; a missing result leaves null, which is
                        // handled in the else branch below.
                        httpResultData = httpResult.data.toString();
                    }

                    Logger.d(Pair.create("SubscriberConnectionStatusHttpRequest", "execute"), "NETWORK|HTTP", "http request executed : " + httpResultData);

                    if (httpResultData != null && !httpResultData.isEmpty()) {
                        JsonSerializer contentSerializer = new JsonSerializer();
                        Map jsonMap = (Map) contentSerializer.fromJson(Map.class, httpResultData);

                        // httpResult is non-null here because the body came from it. A response
                        // without an "error" key becomes 17, and error "CONTACT_NOT_FOUND" becomes
                        // 19. Any other error value leaves the type as the wrapper set it.
                        if (jsonMap.containsKey("error")) {
                            Object errorCode = jsonMap.get("error");
                            if ("CONTACT_NOT_FOUND".equals(errorCode)) {
                                httpResult.type = 19;
                            }
                        } else {
                            httpResult.type = 17;
                        }
                    } else {
                        // An empty or missing body becomes 19, creating a result if needed so the
                        // check below has a type to read.
                        if (httpResult == null) {
                            httpResult = new HttpResult();
                        }
                        httpResult.type = 19;
                    }
                } catch (Exception e) {
                    Logger.e(Pair.create("SubscriberConnectionStatusHttpRequest", "execute"), (Throwable) e, "NETWORK|HTTP", "Error");

                    // Any exception, including a body that fails to parse, also ends as type 19.
                    if (httpResult == null) {
                        httpResult = new HttpResult();
                    }
                    httpResult.type = 19;
                }

                // Only type 17 leads to parsing; every other outcome returns null.
                if (httpResult != null && httpResult.type == 17) {
                    Logger.d(Pair.create("GetSubscriberConnectionStatusHttpTask", "doInBackground"), "CONTACT", "Success to get subscriber connection status");

                    Object resultData = httpResult.data;
                    String resultToParse = null;
                    if (resultData != null) {
                        resultToParse = resultData.toString();
                    }
                    if (resultToParse != null && !resultToParse.isEmpty()) {
                        Logger.d(Pair.create("GetSubscriberConnectionStatusHttpTask", "doInBackground"), "CONTACT", "resultToParse = " + resultToParse);

                        GsonBuilderHelper gsonAccessor = new GsonBuilderHelper();

                        try {
                            // Malformed JSON yields null, which onPostExecute reports through
                            // onError.
                            subscriberConnectionStatusItem = (SubscriberConnectionStatusItem) gsonAccessor.create().fromJson(SubscriberConnectionStatusItem.class, resultToParse);
                        } catch (JsonSyntaxException e) {
                            Logger.e(Pair.create("GetSubscriberConnectionStatusHttpTask", "doInBackground"), (Throwable) e, "CONTACT", "Error when create subscriberConnectionStatusItem!");
                            subscriberConnectionStatusItem = null;
                        }
                    } else {
                        Logger.w(Pair.create("GetSubscriberConnectionStatusHttpTask", "doInBackground"), "CONTACT", "resultToParse is null");
                    }
                } else {
                    Logger.w(Pair.create("GetSubscriberConnectionStatusHttpTask", "doInBackground"), "CONTACT", "httpResult is null or type != SUCCESS");
                }

                return subscriberConnectionStatusItem;
            }
            // Reset path: logout runs before the directories are cleared, and the result is always
            // null.
            default: {
                SdkEnvironment.logout();
                SdkEnvironment.clearDirectories(true);
                return null;
            }
        }
    }

    @Override
    public void onStarted() {
        switch (this.mode) {
            case 0: {
                Logger.d(Pair.create("GetSubscriberConnectionStatusHttpTask", "onStart"), "CONTACT", "Start Get subscribr connection status");
                break;
            }
            default: {
                // Only the reset mode notifies on start, and a null callback is skipped.
                ResetAppDataCallBack callback = (ResetAppDataCallBack) this.callback;
                if (callback != null) {
                    callback.onStart();
                    break;
                }
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        switch (this.mode) {
            // Only mode 1 forwards errors here; mode 0 failures reach its callback through
            // onPostExecute as a null item.
            case 1: {
                ResetAppDataCallBack callback = (ResetAppDataCallBack) this.callback;
                if (callback != null) {
                    callback.onError();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPostExecute(Object object) {
        switch (this.mode) {
            case 0: {
                SubscriberConnectionStatusItem subscriberConnectionStatusItem = (SubscriberConnectionStatusItem) object;
                SubscriberStatusCallback callback = (SubscriberStatusCallback) this.callback;

                // A null item from any failure above triggers onError; otherwise only the
                // technical-disconnect flag is passed on. With no callback, the result is only
                // logged.
                if (subscriberConnectionStatusItem == null) {
                    Logger.w(Pair.create("GetSubscriberConnectionStatusHttpTask", "onPostExecute"), "CONTACT", "subscriberConnectionStatusItem is null");
                    if (callback != null) {
                        callback.onError();
                    }
                } else if (callback != null) {
                    callback.onTechnicalStatus((boolean) subscriberConnectionStatusItem.isTechnicalDisconnected());
                }
                break;
            }
            default: {
                // The reset job reports onFinish whatever doInBackground returned.
                ResetAppDataCallBack callback = (ResetAppDataCallBack) this.callback;
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }
    }

    public SubscriberStatusTask(ResetAppDataCallBack clos)
    {
        // This constructor passes no lifecycle or id and selects the reset job.
        super((Lifecycle)null, (String)null,1);
        this.mode = 1;
        this.callback = clos;
    }

}
