/*
 * Response handler for the favorite templates request that only logs the outcome: success at debug
 * level, error and failure as warnings. It keeps no state and passes nothing on.
 */
package app.mybusiness;

import android.util.Pair;

import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

public final class FavoriteTemplatesCallback extends DataProvider {

    /**
     * flags is passed unchanged to DataProvider.
     */
    public FavoriteTemplatesCallback(int flags) {
        super(flags);
    }

    @Override
    public final void onSuccess(Object response) {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MyBusinessManager", "sendFavoriteTemplates"),
                "MY_BUSINESS", "sendFavoriteTemplates : onSuccessed");
    }

    /**
     * The request and the code are not used; only the fixed warning text is logged.
     */
    @Override
    public final void onError(BaseRequest request, int code) {
        STWLoggerHelper.LOGGER.w(
                Pair.create("MyBusinessManager", "sendFavoriteTemplates"),
                "MY_BUSINESS", "sendFavoriteTemplates : onError");
    }

    @Override
    public final void onFailure(String errorMessage) {
        STWLoggerHelper.LOGGER.w(
                Pair.create("MyBusinessManager", "sendFavoriteTemplates"),
                "MY_BUSINESS", "sendFavoriteTemplates : onFailed");
    }
}
