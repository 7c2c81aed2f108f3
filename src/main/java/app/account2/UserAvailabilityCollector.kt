/*
 * Forwards user availability updates from the account settings singleton into the given producer
 * while that producer stays open.
 */
package app.account2

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class UserAvailabilityCollector {

    suspend operator fun invoke(scope: ProducerScope<Any?>) {
        val listener = UserAvailabilityListener(scope, 0)
        STWAccountSettings.getInstance().registerToUserAvailability(listener)
        // Suspends until the channel closes, then unregisters the same listener instance that was
        // registered above.
        scope.awaitClose { STWAccountSettings.getInstance().unregisterToUserAvailability(listener) }
    }
}
