/*
 * Logs the outcome of a sendFavoriteTemplates request under the MBSyncManager tag and the
 * MY_BUSINESS category: debug on success, warning on error or failure. None of the handlers act on
 * the data they receive.
 */
package app.mybusiness.process;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import app.sip.request.BaseRequest;

public final class SendFavoriteTemplatesCallback extends DataProvider {
    @Override
    public final void onSuccess(Object obj) {
        // The success value must be a String, or this cast throws ClassCastException.
        String str = (String) obj;
        STWLoggerHelper.LOGGER.d(Pair.create("MBSyncManager", "sendFavoriteTemplates"), "MY_BUSINESS", "sendFavoriteTemplates : onSuccessed");
    }

    @Override
    public final void onError(BaseRequest baseRequest, int httpResponseCode) {
        STWLoggerHelper.LOGGER.w(Pair.create("MBSyncManager", "sendFavoriteTemplates"), "MY_BUSINESS", "sendFavoriteTemplates : onError");
    }

    @Override
    public final void onFailure(String errorPhrase) {
        STWLoggerHelper.LOGGER.w(Pair.create("MBSyncManager", "sendFavoriteTemplates"), "MY_BUSINESS", "sendFavoriteTemplates : onFailed");
    }

    /**
     * The int is passed straight to DataProvider.
     */
    public SendFavoriteTemplatesCallback(int i) {
        super(i);
    }
}
