/*
 * Revokes the current access token at the provider's revocation endpoint. doRevoke reads the
 * client id from preferences and the access token from the stored auth state, takes the endpoint
 * from the discovery JSON and builds a URL with token, token_type_hint and client_id query
 * parameters. It runs the revoke on the IO dispatcher, then calls onSuccess or hands onFail to
 * reportOpenIdError on the Main dispatcher. A missing endpoint, a missing client id or a malformed
 * URL is logged and leaves the request null, which ends in the "Revocation failed" report.
 */
package com.dormeren.smartms.lib.core.internal_ktx.account.oidc

import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.account.OpenIDError
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.RevokeResult
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.RevokeResult.Status as RevokeStatus
import com.dormeren.smartms.lib.logger.Logger

import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider

import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

import app.prefs.PreferenceStoreFactory
import core.SdkEnvironment

import app.oidc.AuthStateManager

import app.giphy.util.reportOpenIdError

internal suspend fun doRevoke(
    serviceConfig: JSONObject,
    onFail: (OpenIDError) -> Unit,
    onSuccess: () -> Unit
) {
    val clientId = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_client_id", null)
    val authState = AuthStateManager.getAuthState()
    val tokenResponse = authState?.lastTokenResponse
    val accessToken = tokenResponse?.accessToken

    // Prefers the revocation_endpoint key and falls back to revoke_endpoint; an empty string under
    // either key counts as absent, and null here means there is no usable endpoint.
    val revokeEndPointUrl = try {
        serviceConfig.optString("revocation_endpoint", "")
            .takeIf { it.isNotEmpty() }
            ?: serviceConfig.optString("revoke_endpoint")
            ?.takeIf { it.isNotEmpty() }
            ?: run {
                Logger.e(
                    Pair("RevokeTokenRequest", "build"),
                    "OID|OIDC|OpenID|OPEN_ID_CONNECT",
                    "Revocation EndPoint should not be null"
                )
                null
            }
    } catch (e: JSONException) {
        Logger.e(
            Pair("RevokeTokenRequest", "build"),
            e,
            "OID|OIDC|OpenID|OPEN_ID_CONNECT",
            "Invalid REVOKE_ENDPOINT_KEY"
        )
        null
    }
    // Each build problem yields null instead of throwing, so all of them reach the same null
    // branch of the status switch below.
    val request = if (revokeEndPointUrl.isNullOrEmpty()) {
        null
    } else if (clientId.isNullOrEmpty()) {
        Logger.e(
            Pair("RevokeTokenRequest", "build"),
            "OID|OIDC|OpenID|OPEN_ID_CONNECT",
            "clientId should not be null"
        )
        null
    } else {
        val query = StringBuilder(revokeEndPointUrl)
        // For endpoint E, client id C and access token T the result is
        // E?token=T&token_type_hint=access_token&client_id=C.
        query.append("?").append("token").append("=").append(accessToken)
        query.append("&").append("token_type_hint").append("=").append("access_token")
        query.append("&").append("client_id").append("=").append(clientId)

        try {
            ProcessAttachmentDataProvider(
                URL(query.toString().toByteArray(StandardCharsets.UTF_8).toString(Charsets.UTF_8)),
                clientId
            )
        } catch (e: MalformedURLException) {
            Logger.e(
                Pair("RevokeTokenRequest", "build"),
                e,
                "OID|OIDC|OpenID|OPEN_ID_CONNECT",
                "Invalid url"
            )
            null
        }
    }

    val revokeResp: RevokeResult? = request?.let {
        Logger.d(
            Pair("RevokeTokenRequest", "performRequest"),
            "OID|OIDC|OpenID|OPEN_ID_CONNECT",
            "perform RevokeTokenRequest"
        )
        // The network call runs on the IO dispatcher so the caller's thread is not blocked while
        // waiting.
        withContext(Dispatchers.IO) {
            it.revoke()
        }
    }

    // Callbacks run on the Main dispatcher; a null result, including the case where no request was
    // built, goes to the "Revocation failed" report, and any other status calls neither callback.
    when (revokeResp?.status) {
        RevokeStatus.SUCCESS -> withContext(Dispatchers.Main) { onSuccess() }
        RevokeStatus.ERROR -> withContext(Dispatchers.Main) {
            reportOpenIdError(
                5,
                "Invalid revocation response",
                onFail
            )
        }
        null -> withContext(Dispatchers.Main) {
            reportOpenIdError(
                8,
                "Revocation failed",
                onFail
            )
        }
        else -> {}
    }
}
