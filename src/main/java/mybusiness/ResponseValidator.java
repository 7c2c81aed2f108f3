/*
 * Runnable that checks an external system's raw response before handing it to the caller. A blank
 * response, or one that does not parse as a JSON object, is reported as success with null data. A
 * JSON object whose "token" field is blank or differs from expectedToken is reported as error code
 * 2. Otherwise the original string goes to onSuccess unchanged. Every path tolerates a null
 * callback.
 */
package mybusiness;

import app.media.StringUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback;
import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseValidator implements Runnable {

    public final String data;
    public final STWMyBusinessExternalDBCallback callback;
    public final String expectedToken;

    public ResponseValidator(final String data, STWMyBusinessExternalDBCallback callback, final String expectedToken) {
        this.data = data;
        this.callback = callback;
        this.expectedToken = expectedToken;
    }

    @Override
    public void run() {
        if (StringUtil.isBlank(data)) {
            if (callback != null)
                callback.onSuccess(null);

            return;
        }

        JSONObject jsonObject = null;

        // A parse failure is only logged and leaves jsonObject null, which the next check turns
        // into a null success rather than an error.
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException je) {
            Logger.e(Pair.create("MBExternalManager", "getExternalData"),
                    je, "MY_BUSINESS", "Exception occurred when parsing data response");
        }

        if (jsonObject == null) {
            Logger.w(Pair.create("MBExternalManager", "getExternalData"),
                    "MY_BUSINESS", "jsonObject is null");

            if (callback != null)
                callback.onSuccess(null);

            return;
        }

        // optString returns an empty string when "token" is missing, so the blank check below also
        // covers an absent field.
        final String key = jsonObject.optString("token");

        // Token key was not found or not not valid
        if (StringUtil.isBlank(key) || !key.equals(expectedToken)) {
            Logger.w(Pair.create("MBExternalManager", "getExternalData"),
                    "MY_BUSINESS", "The response received from external system is invalid: " +
                            "token key was not found or not not valid.");

            if (callback != null)
                callback.onError(new MyBusinessError(2,
                        "Invalid token"));

            return;
        }

        // Send data to the caller
        if (callback != null)
            callback.onSuccess(data);
    }

}
