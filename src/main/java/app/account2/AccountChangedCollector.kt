/*
 * Forwards account-change callbacks from the account settings singleton into the given producer
 * until the producer closes.
 */
package app.account2

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class AccountChangedCollector {

    suspend operator fun invoke(scope: ProducerScope<Any?>) {
        val listener = AccountChangeListener(scope)
        STWAccountSettings.getInstance().registerAccountChanged(listener)
        // Suspends here, then unregisters the same listener instance once the channel closes.
        scope.awaitClose { STWAccountSettings.getInstance().unregisterAccountChanged(listener) }
    }
}
