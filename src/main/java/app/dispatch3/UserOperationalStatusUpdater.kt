/*
 * Forwards the user's new operational status id to the account manager and suspends until that
 * call returns.
 */
package app.dispatch3

import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

suspend fun updateUserOperationalStatus(operationalStatusId: Int) {
    STWAccountManagerKt.updateUserOperationalStatus(operationalStatusId)
}
