/*
 * Keeps the OpenID Connect AppAuth state for the SDK in one in-memory field, backed by a JSON copy
 * in the preference store, and stores the discovered service endpoints next to it.
 * saveConfiguration starts a fresh state from a configuration, updateState merges token results
 * into the stored copy, and getAuthState reloads the field from storage when it is empty.
 * isAuthorized and canEndSession read that state together with the stored endpoint keys. Several
 * accessors set the field without writing storage, so the field and the stored copy can differ
 * until updateAuthState writes both.
 */
package app.oidc

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse
import app.prefs.PreferenceStoreFactory

internal object AuthStateManager {

  /**
   * A stored "oidc_access_token" entry takes precedence and the state's token is only the
   * fallback. Kotlin evaluates the default argument before the call, so getAuthState runs every
   * time and may load the state from storage.
   */
  fun getAccessToken() = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_access_token",
      getAuthState()?.accessToken
  )

  fun updateState(authState: AuthState, tokenResponse: TokenResponse?, authException: AuthorizationException?) {
    Logger.i(
      Pair("AuthStateManager", "updateState"),
      "OIDC|OPEN_ID_CONNECT",
      " is tokenResponse null = ${tokenResponse == null} ---------- is authException null = ${authException == null}"
    )
    // AppAuth merges the response or the exception into the state before it is serialized, so the
    // stored JSON holds the merged result. cachedAuthState is not reassigned here, so the field
    // reflects this update only when it holds the same object that was passed in.
    authState.update(tokenResponse, authException)
    PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("oidc_auth_state", authState.jsonSerializeString())
  }

  fun saveConfiguration(configuration: AuthorizationServiceConfiguration?) {

    // A null configuration acts as a reset: the field and all five stored keys are dropped, so the
    // next getAuthState returns null.
    if (configuration == null) {
      cachedAuthState = null
      with(SdkEnvironment.sdkState) {
        PreferenceStoreFactory.getPreferences(context).remove("oidc_auth_state")
        PreferenceStoreFactory.getPreferences(context).remove("oidc_token_endpoint")
        PreferenceStoreFactory.getPreferences(context).remove("oidc_authorization_endpoint")
        PreferenceStoreFactory.getPreferences(context).remove("oidc_end_session_endpoint")
        PreferenceStoreFactory.getPreferences(context).remove("oidc_revocation_endpoint")
      }
      return
    }

    // Any previous state, including its tokens, is replaced by an empty state for the new
    // configuration, and that state is stored at once.
    cachedAuthState = AuthState(configuration)
    with(SdkEnvironment.sdkState) {
      PreferenceStoreFactory.getPreferences(context).putString("oidc_auth_state", cachedAuthState!!.jsonSerializeString())

      configuration.tokenEndpoint.toString().let {
        if (it == null) {
          PreferenceStoreFactory.getPreferences(context).remove("oidc_token_endpoint")
        } else {
          PreferenceStoreFactory.getPreferences(context).putString("oidc_token_endpoint", it)
        }
      }

      configuration.authorizationEndpoint.toString().let {
        if (it == null) {
          PreferenceStoreFactory.getPreferences(context).remove("oidc_authorization_endpoint")
        } else {
          PreferenceStoreFactory.getPreferences(context).putString("oidc_authorization_endpoint", it)
        }
      }

      // The safe call yields null when there is no end-session endpoint, and null removes the key
      // so no earlier value survives.
      configuration.endSessionEndpoint?.toString().let {
        if (it == null) {
          PreferenceStoreFactory.getPreferences(context).remove("oidc_end_session_endpoint")
        } else {
          PreferenceStoreFactory.getPreferences(context).putString("oidc_end_session_endpoint", it)
        }
      }

      // The revocation endpoint is read from the raw discovery document. With no document the
      // chain yields null and the key is removed; otherwise whatever optString returns is stored.
      configuration.discoveryDoc?.docJson?.let {
        it.optString("revocation_endpoint", "")
      }.let {
        if (it == null) {
          PreferenceStoreFactory.getPreferences(context).remove("oidc_revocation_endpoint")
        } else {
          PreferenceStoreFactory.getPreferences(context).putString("oidc_revocation_endpoint", it)
        }
      }
    }
  }

  /**
   * Returns null when no state exists in memory or in storage, so callers can tell "never
   * configured" apart from false. Otherwise it is true only when no authorization exception is
   * recorded and at least one of the access or ID tokens is present.
   */
  fun isAuthorized(): Boolean? {

    val currentAuthState = getAuthState()

    currentAuthState ?: return null

    return currentAuthState.authorizationException == null && (currentAuthState.accessToken != null || currentAuthState.idToken != null)
  }

  fun canEndSession(): Boolean {
    if (isAuthorized() == true) {
      val currentAuthState = getAuthState()
      // The configuration of the last authorization response wins over the stored one
      val authConfig: AuthorizationServiceConfiguration? = if (currentAuthState != null) {
        val lastAuthorizationResponse: AuthorizationResponse? = currentAuthState.lastAuthorizationResponse
        if (lastAuthorizationResponse != null) lastAuthorizationResponse.request.configuration else currentAuthState.authorizationServiceConfiguration
      } else null
      // The chosen configuration is only checked for presence. The answer comes from the endpoint
      // keys written by saveConfiguration, and either a revocation entry or an end-session entry
      // makes it true.
      if (authConfig != null) {
        with(SdkEnvironment.sdkState) {
          return PreferenceStoreFactory.getPreferences(context).getString("oidc_revocation_endpoint", null) != null
            || PreferenceStoreFactory.getPreferences(context).getString("oidc_end_session_endpoint", null) != null
        }
      }
    }

    return false
  }

  /**
   * Shared by every accessor below. Null means "not loaded", so getAuthState tries storage again
   * on each call while nothing is stored.
   */
  var cachedAuthState: AuthState? = null

  /**
   * Checks the field first and then storage. A stored JSON string is deserialized once and kept,
   * so later storage writes that do not set this field are not seen.
   */
  fun getAuthState(): AuthState? {
    if (cachedAuthState != null) {
      return cachedAuthState
    }
    PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_auth_state", null)?.let {
      cachedAuthState = AuthState.jsonDeserialize(it)
    }
    return cachedAuthState
  }

  /** The state held in memory (no storage read); callers restore it from storage themselves. */
  @get:JvmName("getCachedAuthStateValue") @set:JvmName("setCachedAuthStateValue")
  var authState: AuthState?
    get() = cachedAuthState
    set(value) { cachedAuthState = value }

  /**
   * Like the authState property, reads memory only and never loads from storage.
   */
  fun getCurrentAuthState(): AuthState? = cachedAuthState

  /**
   * Sets the field only; storage keeps its previous JSON until updateAuthState or updateState
   * writes it.
   */
  fun setCurrentAuthState(state: AuthState?) {
    cachedAuthState = state
  }

  /** Replaces the state and its stored copy; null clears both. */
  fun updateAuthState(state: AuthState?) {
    cachedAuthState = state
    val store = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
    if (state == null) store.remove("oidc_auth_state") else store.putString("oidc_auth_state", state.jsonSerializeString())
  }
}
