/*
 * Forwards server name changes from the account settings singleton into the given producer, as
 * long as that producer stays open.
 */
package app.account2

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class ServerNameChangedCollector {

    suspend operator fun invoke(scope: ProducerScope<Any?>) {
        val listener = ServerNameListener(scope)
        STWAccountSettings.getInstance().registerToServerNameChanges(listener)
        // Suspends until the channel closes, then removes the same listener instance that was
        // registered.
        scope.awaitClose { STWAccountSettings.getInstance().unregisterServerNameChanges(listener) }
    }
}
