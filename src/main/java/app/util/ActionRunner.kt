/*
 * Bundles many small parameterless actions into one Function0 and picks the body by the integer
 * code given at construction. Depending on the code, invoke writes a log line, clears the contact
 * and phone caches, returns a stock error result, creates a new helper object, builds an OAuth
 * token refresh request, or finishes a token refresh. Codes 0 through 28 each have their own
 * branch, and every other value falls to the refresh-finished branch. Callers must cast the Any?
 * result to the type their code produces. Side-effect branches return Unit, while code 11, and
 * code 26 when no auth state is found, return null.
 */
package app.util

import android.text.TextUtils
import android.util.Pair
import app.callbacks.BaseLoginActivity
import app.dispatch3.MainScreenViewModel
import app.oidc.AuthStateManager
import app.oidc.OpenIDConnectManager
import app.state2.SecurityStatusChecker
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.account.AccessTokenChange
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.activity.MainActivity
import core.SdkEnvironment
import app.prefs.PreferenceStoreFactory
import java.util.Collections
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.Preconditions
import net.openid.appauth.TokenRequest

/**
 * The arity value is the only state and is a val, so one instance always runs the same branch.
 */
class ActionRunner(val arity: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (arity) {
            0 -> {
                // Code 0 only writes an info log for a cancelled Bluetooth request and returns
                // Unit.
                STWLoggerHelper.LOGGER.i(Pair.create("BeaconUtilKt", "requestBluetoothIntent"), "BLUETOOTH", "cancel ")
                return Unit
            }
            1 -> {
                // The result of each provider's getInstance call is dropped. The branch then
                // empties the contact cache, the phone cache and the international-number index,
                // so later lookups find none of the earlier entries.
                ContactDataProvider.getInstance()
                ContactDataProvider.contactCache.clear()
                PhoneDataProvider.getInstance()
                PhoneDataProvider.cache.clear()
                PhoneDataProvider.idByInternationalNumber.clear()
                return Unit
            }
            10 -> {
                // A new checker is built on every call, and nothing is cached here.
                val checker = SecurityStatusChecker()
                return checker
            }
            11 -> {
                // The default step is only read, and this branch returns null rather than Unit.
                BaseLoginActivity.defaultStep
                return null
            }
            12 -> {
                // The initial page constant is read and ignored, and the result is always
                // MainScreenViewModel.SERIALIZER (the view model factory MainActivity's viewModels uses).
                MainActivity.INITIAL_PAGE
                return MainScreenViewModel.SERIALIZER
            }
            13 -> {
                // Codes 13 through 24 each write one debug line saying a permission request was
                // refused, keyed by a class and method name pair. They return Unit without
                // changing any state.
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "handleOpenVideoCamera"), "MY_BUSINESSWIDGET", "access to the camera or microphone is not granted, the user has rejected the request")
                return Unit
            }
            14 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "handleOpenPictureCamera"), "MY_BUSINESSWIDGET", "access to the camera is not granted, the user has rejected the request")
                return Unit
            }
            15 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openLocation"), "MY_BUSINESSWIDGET", "Access fine & access coarse permission is not granted, the user has rejected the request")
                return Unit
            }
            16 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectEvent"), "MY_BUSINESSWIDGET", "Calendar permission is not granted, the user has rejected the request")
                return Unit
            }
            17 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "requestPermissionResult"), "MY_BUSINESS_WIDGET", "Read external storage is not granted, the user has rejected the request")
                return Unit
            }
            18 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "selectAudio"), "MY_BUSINESS_WIDGET", "Read external storage is not granted, the user has rejected the request")
                return Unit
            }
            19 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openGalleryAfterStoragePermissionCheck"), "MY_BUSINESS_WIDGET", "Read external storage is not granted, the user has rejected the request")
                return Unit
            }
            // Codes 2 through 9 each build a new, identical error result with the unknown-error
            // code, a generic retry message and a null third argument, so callers cannot tell them
            // apart by the value.
            2 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            20 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "openVideoGalleryAfterStoragePermissionCheck"), "MY_BUSINESS_WIDGET", "Read external storage is not granted, the user has rejected the request")
                return Unit
            }
            21 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("BarcodeWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the camera is not granted, the user has rejected the request")
                return Unit
            }
            22 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("ContactWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the phone contact is not granted, the user has rejected the request")
                return Unit
            }
            23 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("QRCodeWidget", "requestPermissionResult"), "MY_BUSINESSWIDGET", "access to the camera is not granted, the user has rejected the request")
                return Unit
            }
            24 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("StartStopWidget", "requestLocationPermission"), "MY_BUSINESSWIDGET", "access to the location is not granted, the user has rejected the request")
                return Unit
            }
            25 -> {
                // Code 25 logs success at info level rather than debug.
                STWLoggerHelper.LOGGER.i(Pair.create("UploadFileWidget", "saveAttachmentInProcessDirectory"), "MY_BUSINESSWIDGET", "onSuccess")
                return Unit
            }
            26 -> {
                // Builds a token refresh request from the stored auth state, or null when there is none
                val additionalParameters = emptyMap<String, String>()
                // The in-memory state wins. The stored JSON under oidc_auth_state is read only
                // when that state is null, and the parsed copy is put back into AuthStateManager
                // so later calls skip the preferences.
                var authState = AuthStateManager.authState
                if (authState == null) {
                    val serializedState = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_auth_state", null)
                    if (serializedState != null) {
                        // Malformed JSON makes jsonDeserialize throw instead of yielding a null
                        // state.
                        AuthStateManager.authState = AuthState.jsonDeserialize(serializedState)
                    }
                    authState = AuthStateManager.authState
                }
                // With no stored state at all there is nothing to refresh, so null is returned
                // rather than an exception.
                if (authState == null) {
                    return null
                }
                // A state without a refresh token cannot be refreshed and throws
                // IllegalStateException. The same happens when the authorization response is
                // missing, since its request carries the endpoint configuration and client id.
                if (authState.refreshToken == null) {
                    throw IllegalStateException("No refresh token available for refresh request")
                }
                val lastResponse = authState.lastAuthorizationResponse
                        ?: throw IllegalStateException("No authorization configuration available for refresh request")
                val configuration = lastResponse.request.configuration
                val clientId = lastResponse.request.clientId
                // checkNotEmpty throws IllegalArgumentException for a null or empty client id.
                Preconditions.checkNotEmpty(clientId, "clientId cannot be null or empty")
                Preconditions.checkNotEmpty("refresh_token", "grantType cannot be null or empty")
                var scope: String? = null
                // The stored scope is split on runs of spaces, trailing empty parts are dropped,
                // and the rest is rejoined with single spaces, so "openid  profile " becomes
                // "openid profile". A missing or empty value leaves scope null, and the request
                // then carries no scope.
                val storedScope = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_auth_scope", null)
                if (!TextUtils.isEmpty(storedScope)) {
                    val scopes = storedScope!!.split(" +".toRegex()).dropLastWhile { it.isEmpty() }
                    scope = TextUtils.join(" ", scopes)
                }
                val refreshToken = authState.refreshToken
                // An empty refresh token passes the null check above but is rejected here with
                // IllegalArgumentException.
                if (refreshToken != null) {
                    Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be empty if defined")
                }
                // The builder checks the grant type, the refresh token and the extra parameters
                // (none of them may repeat a built-in token request parameter) and keeps an
                // unmodifiable copy of the map.
                return TokenRequest.Builder(configuration, clientId).setGrantType("refresh_token").setScope(scope)
                        .setRefreshToken(refreshToken).setAdditionalParameters(additionalParameters).build()
            }
            // Codes 27 and 28 return a new object on each call. The AuthorizationService is bound
            // to the SDK's stored context, and AppAuth expects its owner to call dispose when done
            // with it.
            27 -> return AccessTokenChange()
            28 -> return AuthorizationService(SdkEnvironment.sdkState.context)
            3 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            4 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            5 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            6 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            7 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            8 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            9 -> return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.UNKNOWN_ERROR, "An error occurred, try again later.", null))
            else -> {
                // Any code not listed, including negative ones, ends a token refresh. After the
                // log, the refreshing flag is cleared before onChange runs, so anything notified
                // there already sees no refresh in progress.
                Logger.i(Pair("OpenIDConnectManager", "refreshAccessToken"), "OIDC|OPEN_ID_CONNECT", "Refresh access token is successfully finished ")
                OpenIDConnectManager.refreshing = false
                OpenIDConnectManager.accessTokenChange.onChange()
                return Unit
            }
        }
    }
}
