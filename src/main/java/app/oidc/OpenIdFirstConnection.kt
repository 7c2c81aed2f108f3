/*
 * Starts the first OpenID connection and, once it succeeds, runs the post-registration steps.
 * start checks that IM sending is available, builds an authentication request from the device's
 * Android ID and the current access token, and queues it with SipManager together with a
 * FirstConnectionCallback that receives the answer. finishRegistrationProcess is called from that
 * callback. It initializes post-registration services and signals that synchronization has
 * started. It signals the end either at once or when CugSettingsManager runs its callback.
 */
package app.oidc

import android.content.Context
import android.provider.Settings
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.reportOpenIdError
import app.account.AccountManager
import device2.NetworkManager
import app.di.PreferenceStore
import app.sip.request.AuthenticationRequest
import account.response.ResponseResolver
import settings.CugSettingsManager
import app.sip.RequestContext
import app.sip.SipManager
import startup.PostRegistrationInitializer

abstract class OpenIdFirstConnection {
  companion object {
    fun start(  context: Context,
                onSuccess: () -> Unit,
                onSynchronizationStarted: () -> Unit,
                onSynchronizationFinished: () -> Unit,
                onFail: (Any?) -> Unit,
                withConfirmation: Boolean
    ) {

      Logger.i(
        Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
        "start first connection with confirmation = $withConfirmation"
      )

      // When sending is unavailable the request is never queued, and onFail gets the network error
      // instead.
      if (!NetworkManager.getInstance().imSendingAvailable()) {
        Logger.w(
                Pair.create("OpenIDAuthenticatorKt", "firstConnection"), "OIDC|OPEN_ID_CONNECT",
                "No network available to start first connection"
        )

        reportOpenIdError(6,
          "Network error, please try again",
          onFail
        )

        return
      }

      val androidId = Settings.Secure.getString(context.contentResolver,
              Settings.Secure.ANDROID_ID)

      // getAuthState may load the state from storage. A missing state or token is passed to the
      // request as null.
      val currentAuthStateToken = AuthStateManager.getAuthState()?.accessToken

      val firstConnectionRequest =
        AuthenticationRequest(context, androidId, currentAuthStateToken, withConfirmation)

      val requestCallback = FirstConnectionCallback(context, onSuccess, onSynchronizationStarted, onSynchronizationFinished, onFail, withConfirmation)
      val responseResolver = ResponseResolver(4)

      val requestContext = RequestContext(firstConnectionRequest, requestCallback, responseResolver)

      // Returns right after queuing; the result arrives later through requestCallback.
      SipManager.getInstance().addRequest(requestContext)
    }
  }
}

internal fun finishRegistrationProcess(
  context: Context,
  onSynchronizationStarted: () -> Unit,
  onSynchronizationFinished: () -> Unit
) {
  Logger.i(
    Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
    "first connection is done, start registration process"
  )
  // Runs before any synchronization callback or event.
  PostRegistrationInitializer.initialize(context)
  Logger.i(
    Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
    "onSynchronizationStarted"
  )
  // The caller's callback and the account event both fire before SmartMsManager starts
  // synchronization.
  onSynchronizationStarted()
  AccountManager.dispatch(AccountEvents.SynchronisationStateChanged("synchronization.started"))
  SmartMsManager.getInstance().startSynchronization()
  // When the rare CUG settings are already marked complete, both "finished" signals fire right
  // away.
  if (PreferenceStore.getPreferences(context).getBoolean("is_cug_rare_completed", false)) {
    Logger.i(
      Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
      "onSynchronizationFinished"
    )
    onSynchronizationFinished()
    AccountManager.dispatch(AccountEvents.SynchronisationStateChanged("synchronization.finished"))
  } else {
    Logger.i(
      Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
      "addCugSettingsListener"
    )
    // Synchronization finishes once the rare CUG settings are completed
    CugSettingsManager.getInstance().listeners.add(object : CugSettingsManager.Callback() {
      // The listener removes itself on its first run, so it fires only once. This path calls
      // onSynchronizationFinished but dispatches no synchronization.finished account event, unlike
      // the branch above.
      override fun runCallback() {
        Logger.i(
          Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
          "onCugSettingsRareCompleted"
        )
        CugSettingsManager.getInstance().listeners.remove(this)
        Logger.i(
          Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
          "onSynchronizationFinished"
        )
        onSynchronizationFinished()
      }

      // Only logs; frequent settings updates do not end synchronization.
      override fun onAccountSettingsUpdated() {
        Logger.i(
          Pair.create("OpenIDAuthenticatorKt", "finishRegistrationProcess"), "OIDC|OPEN_ID_CONNECT",
          "onCugSettingsFrequentCompleted"
        )
      }
    })
  }
}
