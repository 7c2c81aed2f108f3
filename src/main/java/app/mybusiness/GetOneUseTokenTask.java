/*
 * Requests a one-use token over HTTP and reports it to an STWOauthTokenCallback. doInBackground
 * builds headers and, in selection mode, a JSON body from the ExternalSystemRequest, performs the
 * request and returns the response data as the token or null. onPostExecute turns a blank result
 * into error 2 and passes a token to onSuccess; onFailure reports error 3.
 */
package app.mybusiness;

import android.util.Pair;

import app.task.AsyncTaskBase;
import app.contacts4.ContactHelper;
import app.download.HttpRequestWrapper;
import app.download.HttpResult;
import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.account.OauthTokenError;
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemParams;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;

import mybusiness.ExternalSystemRequest;

import net.gotev.uploadservice.NameValue;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetOneUseTokenTask extends AsyncTaskBase {

    public final STWOauthTokenCallback callback;

    /**
     * Supplies systemId and the external-system parameters; when null the request is skipped and
     * the callback receives error 2.
     */
    public final ExternalSystemRequest tokenParams;

    public GetOneUseTokenTask(ExternalSystemRequest tp, STWOauthTokenCallback callback) {
        super(null, null, 1);
        this.callback = callback;
        this.tokenParams = tp;
    }

    @Override
    public final Object doInBackground(Object ignored) {
        String result = null;

        if (null != tokenParams) {

            String tokenUrl = tokenParams.systemId;
            STWExternalSystemParams externalSystemParams = tokenParams.params;
            String params = null;

            String widgetUUID = externalSystemParams.getWidgetUUID();
            String tokenType = externalSystemParams.getMode();
            if (StringUtil.isBlank(tokenType)) {
                tokenType = "direct";
            }
            String duration = externalSystemParams.getExpiration();
            String httpMethod = null;
            ArrayList headerParams = new ArrayList<>();
            // TokenTTL comes from the expiration, defaulting to "1000" when it is null or empty;
            // TokenType and DeviceType follow in every request.
            if (null != duration && !duration.isEmpty())
                headerParams.add(new NameValue("TokenTTL", duration));
            else
                headerParams.add(new NameValue("TokenTTL", "1000"));

            headerParams.add(new NameValue("TokenType", tokenType));
            headerParams.add(new NameValue("DeviceType", "mobile"));

            // direct sends an empty PUT with Content-Length 0; selection POSTs a JSON body; any
            // other mode passes a null method and a null body.
            if ("direct".equals(tokenType)) {
                httpMethod = "PUT";
                headerParams.add(new NameValue("Content-Length", String.valueOf(0)));
                headerParams.add(new NameValue("Content-Type", "application/json"));
            } else if ("selection".equals(tokenType)) {
                httpMethod = "POST";
                try {
                    JSONObject param = new JSONObject();
                    param.put("widgetUUID", widgetUUID);
                    // systemId is sent as processUUID, e.g. widget "w1" and systemId "p1" give
                    // {"widgetUUID":"w1","processUUID":"p1"}, whose string length 38 becomes the
                    // Content-Length.
                    param.put("processUUID", tokenUrl);
                    params = param.toString();
                    headerParams.add(new NameValue("Content-Length", String.valueOf(params.length())));
                } catch (JSONException e) {
                    Logger.w(Pair.create("GetOneUseTokenBackgroundTask", "allocateToken"), "MY_BUSINESS", "JSONException" + e.getMessage());
                }
            }
            HttpResult httpResult = new HttpRequestWrapper(1).performRequest(httpMethod, headerParams, params, true, new ContactHelper());

            if (null != httpResult) {
                // The response data counts as the token only when it is a non-blank string; a null
                // result leaves null for onPostExecute.
                String token = (String) httpResult.data;
                if (!StringUtil.isBlank(token)) {
                    result = token;
                } else {
                    Logger.e(Pair.create("GetOneUseTokenBackgroundTask", "allocateToken"), "MY_BUSINESS", "An error occurred when trying to get Token");
                }

            } else {
                Logger.w(Pair.create("GetOneUseTokenBackgroundTask", "allocateToken"), "MY_BUSINESS", "httpResult is null");
            }
        }
        return result;
    }


    @Override
    public final void onPostExecute(Object value) {
        String result = (String) value;
        if (null != callback) {
            if (StringUtil.isBlank(result)) {
                callback.onError(new OauthTokenError(2, "Cannot retrieve token"));
            } else {
                callback.onSuccess(result);
            }
        }
    }


    @Override
    public final void onFailure(Exception e) {
        // Exceptions reported here map to error code 3, distinct from code 2 for a blank token.
        if (null != callback)
            callback.onError(new OauthTokenError(3, "Retrieve token failed"));

    }


}
