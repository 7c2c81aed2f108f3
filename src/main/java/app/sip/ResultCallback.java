/*
 * Carries a request's outcome to its DataProvider on the main thread. deliver copies what it needs
 * from a RequestContext into a new ResultCallback and posts it, and run then calls onSuccess,
 * onFailure or onError depending on resultType. The fields are final, so the values captured at
 * posting time are the ones delivered.
 */
package app.sip;

import android.util.Pair;

import app.concurrent.MainThreadExecutor;
import app.process.util.ProcessQueryHelper;
import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.logger.Logger;

public final class ResultCallback implements Runnable {

    public final DataProvider provider;

    /**
     * Chooses the provider call in run: 0 for success, 1 for failure, 2 for error.
     */
    public final int resultType;

    /**
     * Text of the request, used only in log lines.
     */
    public final String target;

    public final ProcessQueryHelper mapper;

    public final String payload;

    public final RequestContext context;

    public final BaseRequest request;

    public ResultCallback(DataProvider provider, int resultType, String target, ProcessQueryHelper mapper, String payload, RequestContext context, BaseRequest request) {
        this.provider = provider;
        this.resultType = resultType;
        this.target = target;
        this.mapper = mapper;
        this.payload = payload;
        this.context = context;
        this.request = request;
    }

    /**
     * Hands a request's result to its provider on the main thread: 0 success with the response
     * body, 1 failure with the body's error, 2 error with the context's code. The body is the
     * label SipConnection stored in the context.
     */
    public static void deliver(DataProvider provider, int resultType, RequestContext context) {
        // The target is String.valueOf(context), which is the request's text, or an empty string
        // when the request is null.
        MainThreadExecutor.post(new ResultCallback(provider, resultType, String.valueOf(context),
                context.mapper, context.label, context, context.request));
    }

    @Override
    public void run() {
        // Any resultType other than 0, 1 or 2 matches no case, so no provider method is called.
        switch (resultType) {
            case 0:
                Logger.d(Pair.create("ResultCallBack", "paserResult"), "SIP", "SUCCESS for " + target);
                // The provider gets the mapper's conversion of the payload, not the raw payload
                // text.
                provider.onSuccess(mapper.lookupValue(payload));
                break;
            case 1:
                Logger.d(Pair.create("ResultCallBack", "paserResult"), "SIP", "FAIL for " + target);
                provider.onFailure(mapper.resolveString(payload));
                break;
            case 2:
                // retryCount serves as the error code, so a context whose count was never set
                // reports -1.
                int errorCode = context.retryCount;
                Logger.d(Pair.create("ResultCallBack", "paserResult"), "SIP", "ERROR(" + errorCode + ") for " + target);
                provider.onError(request, errorCode);
                break;
        }
    }
}
