package app.messaging2

import com.dormeren.smartms.lib.core.data.db.room.dao.writeRows
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback
import mybusiness.TokenRequestCallback

/**
 * Result of the external-system notification SendExternalNotificationTask sends for a
 * TokenRequestCallback; both outcomes go on to that request's callback.
 * (Kind 9 of CallbackDispatcher.)
 */
class ExternalNotificationResultCallback(@JvmField val target: TokenRequestCallback) : STWExternalSystemCallback<MyBusinessError> {

    /**
     * The request MyBusinessExternalManager.notifyExternalSystem stored for a later retry (its
     * system id = the callback's tag, its type = the callback's flag) is deleted before the
     * callback sees the result.
     */
    override fun onSuccess(s: String?) {
        val context = SdkEnvironment.sdkState.context
        val tokenRequestCallback = target
        DatabaseProvider.getInstance(context).asyncHttpRequestDao().database.writeRows(
            "DELETE FROM mb_async_http_request WHERE tag = ? AND type = ?",
            arrayOf(tokenRequestCallback.tag, tokenRequestCallback.flag)
        )
        tokenRequestCallback.callback?.onSuccess(s)
    }

    override fun onError(error: MyBusinessError) {
        target.callback?.onError(error)
    }
}
