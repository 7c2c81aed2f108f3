/*
 * A CugSettingsManager listener that removes itself the first time its callback runs and then
 * tells the optional CompletionCallback that synchronization has finished. Account-settings
 * updates are ignored.
 */
package app.oidc

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback
import com.dormeren.smartms.lib.logger.Logger
import settings.CugSettingsManager

internal class RegistrationCallback2 (private val callback: CompletionCallback?) : CugSettingsManager.Callback() {

  override fun runCallback() {
    CugSettingsManager.getInstance().listeners.remove(this)
    Logger.i(
      Pair.create("Authenticator", "onAccountSettingsUpdated"),
      "AUTHENTICATION", "synchronization finished "
    )
    callback?.onSynchronizationFinished()
  }

  override fun onAccountSettingsUpdated() {

  }
}
