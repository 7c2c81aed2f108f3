package app.oidc

import Ke.q_2
import Nn.g_2
import Nn.k_2
import Nn.x_2
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import net.openid.appauth.AuthorizationException
import app.prefs.PreferenceStoreFactory

internal object AuthStateManager {

  /**
   * A stored access token takes precedence; the auth state's token is only the default when no
   * stored value exists.
   */
  fun getAccessToken() = PreferenceStoreFactory.getStore(SdkEnvironment.sdkState.context).readString("oidc_access_token",
      getAuthState()?.i()
  )

  /**
   * Applies the response or exception to this state, then persists the whole serialized state so a
   * later cold read sees it.
   */
  fun q_2.updateState(tokenResponse: x_2?, authException: AuthorizationException?) {
    Logger.i(
      Pair("AuthStateManager", "updateState"),
      "OIDC|OPEN_ID_CONNECT",
      " is tokenResponse null = ${tokenResponse == null} ---------- is authException null = ${authException == null}"
    )
    y(tokenResponse, authException)
    PreferenceStoreFactory.getStore(SdkEnvironment.sdkState.context).writeString("oidc_auth_state", t())
  }

  /**
   * A null configuration clears the cache and every stored endpoint, so the next read starts with
   * no auth state.
   */
  fun saveConfiguration(configuration: k_2?) {

    if (configuration == null) {
      cachedAuthState = null
      with(SdkEnvironment.sdkState) {
        PreferenceStoreFactory.getStore(context).remove("oidc_auth_state")
        PreferenceStoreFactory.getStore(context).remove("oidc_token_endpoint")
        PreferenceStoreFactory.getStore(context).remove("oidc_authorization_endpoint")
        PreferenceStoreFactory.getStore(context).remove("oidc_end_session_endpoint")
        PreferenceStoreFactory.getStore(context).remove("oidc_revocation_endpoint")
      }
      return
    }

    // A new configuration replaces any previous state, dropping tokens held by the cached one.
    cachedAuthState = q_2(1).also { it.d = configuration }
    with(SdkEnvironment.sdkState) {
      PreferenceStoreFactory.getStore(context).writeString("oidc_auth_state", cachedAuthState!!.t())

      // toString never yields null, so the null branches below are not reached and these keys are
      // always written.
      configuration.b.toString().let {
        if (it == null) {
          PreferenceStoreFactory.getStore(context).remove("oidc_token_endpoint")
        } else {
          PreferenceStoreFactory.getStore(context).writeString("oidc_token_endpoint", it)
        }
      }

      configuration.a.toString().let {
        if (it == null) {
          PreferenceStoreFactory.getStore(context).remove("oidc_authorization_endpoint")
        } else {
          PreferenceStoreFactory.getStore(context).writeString("oidc_authorization_endpoint", it)
        }
      }

      configuration.c.toString().let {
        PreferenceStoreFactory.getStore(context).writeString("oidc_end_session_endpoint", it)
      }

      // Revocation endpoint comes from the discovery document; a missing key yields an empty
      // string, a missing document yields null and removes the key.
      configuration.e?.a?.let {
        it.optString("revocation_endpoint", "")
      }.let {
        if (it == null) {
          PreferenceStoreFactory.getStore(context).remove("oidc_revocation_endpoint")
        } else {
          PreferenceStoreFactory.getStore(context).writeString("oidc_revocation_endpoint", it)
        }
      }
    }
  }

  /**
   * Null means no state exists at all, distinct from false for a state that holds an error or no
   * token.
   */
  fun isAuthorized(): Boolean? {

    val currentAuthState = getAuthState()

    currentAuthState ?: return null

    // Authorized only with no recorded error and at least one of the two tokens present.
    return currentAuthState.h == null && (currentAuthState.i() != null || currentAuthState.l() != null)
  }

  fun canEndSession(): Boolean {
    if (isAuthorized() == true) {
      val currentAuthState = getAuthState()
      // The configuration of the last authorization response wins over the stored one
      val authConfig: k_2? = if (currentAuthState != null) {
        val lastAuthorizationResponse = currentAuthState.e as g_2?
        if (lastAuthorizationResponse != null) lastAuthorizationResponse.a.a else currentAuthState.d as k_2?
      } else null
      if (authConfig != null) {
        with(SdkEnvironment.sdkState) {
          // True if either stored endpoint key exists, even when its value is empty.
          return PreferenceStoreFactory.getStore(context).readString("oidc_revocation_endpoint", null) != null
            || PreferenceStoreFactory.getStore(context).readString("oidc_end_session_endpoint", null) != null
        }
      }
    }

    return false
  }

  /**
   * Caches the deserialized state; nulled only by saveConfiguration(null).
   */
  var cachedAuthState: q_2? = null

  /**
   * Reads storage only while nothing is cached, so later storage writes from elsewhere are not
   * seen until the cache is cleared.
   */
  fun getAuthState(): q_2? {
    if (cachedAuthState != null) {
      return cachedAuthState
    }
    PreferenceStoreFactory.getStore(SdkEnvironment.sdkState.context).readString("oidc_auth_state", null)?.let {
      cachedAuthState = q_2.s(it)
    }
    return cachedAuthState
  }
}
