package app.oidc

import android.content.Context
import account.AccountManager
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.PreferenceStoreFactory
import net.openid.appauth.AuthState
import app.di.PreferenceStore

/**
 * Stores the current access token as the user login password, clears the token-expired flag,
 * disposes the manager, and then invokes the logout callback on the main dispatcher.
 */
suspend fun logoutTask(context: Context, callback: () -> Unit) {
    // read the access token from preferences, falling back to the one in the auth state,
    // and save it as the user login password
    val preferences = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
    var authState = AuthStateManager.getCurrentAuthState()
    // If no auth state is held in memory, it is rebuilt from the serialized JSON in preferences
    // and installed. It is then read back from the manager.
    if (authState == null) {
        val stateString = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString("oidc_auth_state", null)
        if (stateString != null) {
            authState = AuthState.jsonDeserialize(stateString)
            AuthStateManager.setCurrentAuthState(authState)
        }
        authState = AuthStateManager.getCurrentAuthState()
    }
    // The auth state token is only a default. A stored "oidc_access_token" always takes
    // precedence, and the value may still be null.
    val currentToken = preferences.getString("oidc_access_token", authState?.getAccessToken())
    AccountManager.putUserLoginPwd(context, currentToken)
    // set the token expired error param to false
    BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), false, "openid_token_expired_error")
    // Dispose runs after the token has been read, because the in-memory auth state is needed for
    // the fallback above.
    OpenIDConnectManager.dispose()
    withContext(Dispatchers.Main) {
        callback()
    }
}
