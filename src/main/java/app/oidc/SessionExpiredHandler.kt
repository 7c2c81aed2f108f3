/*
 * A function object that logs, wraps the given Intent in an OpenID session-expired account event
 * and hands that event to OpenIDConnectManager.dispatchEvent.
 */
package app.oidc

import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.logger.Logger

internal object SessionExpiredHandler : (Intent) -> Unit {
  override fun invoke(intent: Intent) {
    Logger.i(
      Pair("OpenIDConnectManager", "scheduleDiscovery"), "OIDC|OPEN_ID_CONNECT",
      "Schedule discover finished, dispatch OIDC session expiration with intent"
    )
    OpenIDConnectManager.dispatchEvent(AccountEvents.OpenIDSessionExpired(intent))
  }
}
