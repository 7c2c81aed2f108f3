/*
 * Token step of notifying an external system. When an OAuth token arrives, it writes the token
 * into the pending request and runs a SendExternalNotificationTask for that request on the shared
 * executor, with an ExternalNotificationResultCallback wrapping this object. On failure it logs
 * the message and translates the token error code into a MyBusinessError for the callback.
 */
package mybusiness;

import app.messaging2.ExternalNotificationResultCallback;

import app.mybusiness.SendExternalNotificationTask;

import app.timer.ExecutorHolder;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.OauthTokenError;
import com.dormeren.smartms.lib.core.api.account.STWOauthTokenCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback;
import com.dormeren.smartms.lib.logger.Logger;

public final class TokenRequestCallback implements STWOauthTokenCallback {

    public final ExternalSystemRequest request;
    public final MyBusinessExternalManager manager;
    public final String tag;
    public final int flag;
    public final STWExternalSystemCallback callback;

    public TokenRequestCallback(MyBusinessExternalManager manager,
                         ExternalSystemRequest request,
                         String tag,
                         int flag,
                         STWExternalSystemCallback callback) {
        this.manager = manager;
        this.request = request;
        this.tag = tag;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        final OauthTokenError tokenError = (OauthTokenError) error;

        Logger.d(Pair.create("MBExternalManager", "notifyExternalSystem"), "MY_BUSINESS",
                "Error to get token : " + tokenError.getMessage());

        // Token error codes 3 and 2 keep their value and any other code becomes 5; for example,
        // code 7 is reported as 5.
        int errorCode = 5;

        if (3 == tokenError.getCode())
            errorCode = 3;
        else if (2 == tokenError.getCode())
            errorCode = 2;

        // A null callback means the failure is only logged.
        if (callback != null)
            callback.onError(new MyBusinessError(errorCode, tokenError.getMessage()));
    }

    @Override
    public void onSuccess(String token) {
        Logger.d(Pair.create("MBExternalManager", "notifyExternalSystem"), "MY_BUSINESS",
                "Token successfully received");

        // The token is stored on the shared request object before the task that receives that
        // object is created and run.
        request.token = token;

        SendExternalNotificationTask task =
                new SendExternalNotificationTask(request, new ExternalNotificationResultCallback(this));

        // The send runs on the shared executor instead of the thread delivering the token.
        ExecutorHolder.executor.execute(task);
    }
}
