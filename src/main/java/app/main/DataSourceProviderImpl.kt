package app.main

import app.scheduling.AppContext
import app.process.util.ProcessQueryHelper
import app.scheduling.work.ResultStatus
import utils.EmergencyCallUtils
import callbacks2.MyRulesTokenCallback
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.RemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiClient
import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Gives the scheduling repositories an authorized remote data source: an OAuth token for the
 * external API from the account, authorized by the scheduling server, then the data source built
 * with it. This is the data-source role of the VisibilityHolder R8 merge (log tag
 * "DataSourceProviderImpl"), which cannot compile, so ServiceOrderRepository uses this
 * class instead.
 */
class DataSourceProviderImpl {

    /**
     * Returns null without suspending when the scheduling SDK has no context yet or the stored
     * msisdn is missing or empty. An empty token counts as a missing one.
     */
    suspend fun retrieveToken(): TokenModel? {
        val store = ProcessQueryHelper.store
        val msisdn: String? = store?.fetchString("subscriber_msisdn", null)
        if (AppContext.context == null || msisdn.isNullOrEmpty()) {
            Logger.info(TAG, "retrieveToken: scheduling not initialized!")
            return null
        }
        val token: String? = suspendCancellableCoroutine { continuation ->
            val onToken: (String?) -> Unit = { continuation.resume(it) }
            if (EmergencyCallUtils.callManager != null) {
                val context = AppContext.getAppContext()
                STWAccountManager.getInstance().getOauthTokenForExternalApi(context, MyRulesTokenCallback(onToken))
            } else {
                continuation.resume(null)
            }
        }
        if (token.isNullOrEmpty()) {
            Logger.warning(TAG, "retrieveToken: token is null or empty!")
            return null
        }
        return TokenModel(token)
    }

    /**
     * The token is stored only after the server accepts it. Without a store it is still returned,
     * just not saved.
     */
    suspend fun authorizeToken(token: String): String? {
        val apiService = ApiClient.getApiService()
        if (apiService == null) {
            Logger.warning(TAG, "authorizeToken: api service is null!")
            return null
        }
        val result = RemoteDataSource(apiService).authorizeToken(token)
        return if (result.status === ResultStatus.SUCCESS) {
            Logger.info(TAG, "authorizeToken: token authorized")
            ProcessQueryHelper.store?.persistString("token", token)
            token
        } else {
            Logger.warning(TAG, "authorizeToken: Token not authorized")
            null
        }
    }

    /**
     * Gets a token, has it authorized, and builds the data source with it. Returns null when a step
     * fails. The original token is passed on; the authorization result is only checked for being
     * non-empty.
     */
    suspend fun authorizeDataSource(
        tokenProvider: suspend () -> TokenModel?,
        tokenAuthorization: suspend (String) -> String?,
        dataSourceProvider: (String) -> AuthorizedRemoteDataSource?
    ): AuthorizedRemoteDataSource? {
        val tokenModel = tokenProvider()
        if (tokenModel == null) {
            Logger.warning(TAG, "getToken: get token failed")
            return null
        }
        val token = tokenModel.token
        Logger.debug(TAG, "getToken success")
        if (tokenAuthorization(token).isNullOrEmpty()) {
            Logger.warning(TAG, "Authorize token: token auth failed")
            return null
        }
        Logger.info(TAG, "Authorize token: token authorized")
        return dataSourceProvider(token)
    }

    companion object {
        private const val TAG = "DataSourceProviderImpl"

        @JvmField
        var instance: DataSourceProviderImpl? = null

        /** Created once, under the class monitor, on first use. */
        @JvmStatic
        fun getInstance(): DataSourceProviderImpl {
            synchronized(DataSourceProviderImpl::class.java) {
                return instance ?: DataSourceProviderImpl().also { instance = it }
            }
        }
    }
}
