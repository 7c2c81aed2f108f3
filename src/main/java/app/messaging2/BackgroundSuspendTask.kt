/*
 * Runs one of three background actions chosen by the case index given at construction:
 * invalidating the OpenID Connect status, calling onSubscriberListUpdated on each guestNumbers
 * entry of the ContactManager singleton, or closing the scheduling database instance.
 */
package app.messaging2

import app.oidc.OpenIDConnectManager
import app.contact4.ContactManager
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase

class BackgroundSuspendTask(private val caseIndex: Int) {

    suspend fun run(): Unit {
        // Index values other than 2, 3 and 4, such as 0 or 1, do nothing.
        when (caseIndex) {
            2 -> {
                kotlin.run {
                    OpenIDConnectManager.invalidateOpenIDConnectStatus()
                }
            }

            3 -> {
                // Notify every registered contact update listener
                kotlin.run {
                    val guestSubscribers = ContactManager.getInstance().guestNumbers

                    guestSubscribers.forEach {
                        // Null entries in the list are skipped by the safe call.
                        it?.onSubscriberListUpdated()
                    }
                }
            }

            4 -> {
                // Close scheduling DB instance
                kotlin.run {
                    SchedulingDatabase.instance?.close()
                }
            }

            else -> {
                // no action
            }
        }
        return Unit
    }
}
