/*
 * Producer body for a Boolean channel: an authenticated user is logged out through a
 * LogoutListener, otherwise true is sent at once; either way it then suspends until the channel
 * closes.
 */
package app.account3

import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/** Déconnecte l'utilisateur authentifié, sinon émet directement `true`. */
class LogoutIfAuthenticated(private val holder: AppContextHolder) {
    suspend operator fun invoke(scope: ProducerScope<Boolean>) {
        if (STWAccountManager.getInstance().isUserAuthenticated(holder.context)) {
            STWAccountManager.getInstance().logout(holder.context, false, LogoutListener(holder))
        } else {
            scope.trySend(true)
        }
        // Keeps the producer open; without it the channel would close as soon as this call
        // returns.
        scope.awaitClose()
    }
}
