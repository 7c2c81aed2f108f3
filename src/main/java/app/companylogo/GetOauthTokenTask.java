/*
 * Fetches a token over HTTP in the background and reports it to an STWOauthTokenCallback.
 * doInBackground sends a GET request and returns the response text only when the result type is 17
 * and the text is not blank; otherwise it returns null. onPostExecute then maps a blank token to
 * error code 2 and any other token to onSuccess, and onException reports error code 3.
 */
package app.companylogo;

import app.download.HttpRequestWrapper;
import app.download.HttpResult;
import app.media.StringUtil;
import app.task.AsyncTaskBase;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.OauthTokenError;
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback;
import com.dormeren.smartms.lib.logger.Logger;

import geolocation2.GeolocationPinManager;

import java.util.ArrayList;

import net.gotev.uploadservice.NameValue;

public final class GetOauthTokenTask extends AsyncTaskBase {

    public final STWOauthTokenCallback callback;

    public GetOauthTokenTask(STWOauthTokenCallback stwOauthTokenCallback) {
        // The callback may be null, and every reporting path below checks for that before calling
        // it.
        super(null, null, 1);
        callback = stwOauthTokenCallback;
    }

    @Override
    public Object doInBackground(Object input) {
        Void unused = (Void) input;
        ArrayList headers = new ArrayList();

        // The headers declare a zero Content-Length and a JSON Content-Type for the GET request.
        headers.add(new NameValue("Content-Length", String.valueOf(0)));
        headers.add(new NameValue("Content-Type", "application/json"));

        HttpResult httpResult = new HttpRequestWrapper(1).performRequest("GET",
            headers, "", true, new GeolocationPinManager(0));

        // token stays null on every failure path below: a null result, a type other than 17, or
        // blank text.
        String token = null;
        if (httpResult != null) {
            int result = httpResult.type;
            String str = (String) httpResult.data;

            // Both checks must pass. For example, type 17 with blank text, or any other type with
            // text, logs an error and leaves token null.
            if (17 == result && !StringUtil.isBlank(str)) {
                token = str;
                Logger.i(Pair.create("GetOauthTokenTask", "getTokenForExternalSystem"), "MY_RULES",
                    "Token successfully received");
            } else {
                Logger.e(Pair.create("GetOauthTokenTask", "getTokenForExternalSystem"), "MY_RULES",
                    "An error occurred when trying to get Token");
            }
        } else {
            // A null httpResult is logged only as a warning, but it still ends with a null token.
            Logger.w(Pair.create("GetOauthTokenTask", "getTokenForExternalSystem"), "MY_RULES",
                "httpResult is null");
        }
        return token;
    }

    @Override
    public void onException(Exception exc) {
        // With a null callback the exception is dropped. Otherwise it becomes error code 3, which
        // is separate from the code 2 used for a missing token.
        STWCallback stwCallback = callback;
        if (stwCallback != null) {
            stwCallback.onError(new OauthTokenError(3, "Retrieve token failed"));
        }
    }

    @Override
    public void onPostExecute(Object result) {
        String token = (String) result;

        STWOauthTokenCallback stwOauthTokenCallback = callback;
        if (stwOauthTokenCallback != null) {
            // A blank token becomes error code 2 with "Cannot retrieve token"; any other token is
            // handed to onSuccess unchanged.
            if (StringUtil.isBlank(token)) {
                stwOauthTokenCallback.onError(new OauthTokenError(2, "Cannot retrieve token"));
            } else {
                stwOauthTokenCallback.onSuccess(token);
            }
        }
    }
}
