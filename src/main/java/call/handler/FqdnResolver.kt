/*
 * Makes sure a phone entry exists for one call recipient and picks the FQDN passed with it. Type 0
 * passes the recipient's own FQDN and marks it not required. Other types decide from the call's
 * security flag.
 */
package call.handler

import app.sip.FallbackServerManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import app.util4.getOrCreatePhone

internal class FqdnResolver(
    private val owner: CallHandler,
    private val recipient: STWRecipientSingle,
    private val type: Int
) {

    private val context = owner.context

    /**
     * Resolve fqdn for a single recipient.
     */
    suspend fun resolve() {
        when (this.type) {
            0 -> getOrCreatePhone(
                context,
                recipient.internationalNumber,
                recipient.fqdn,
                false
            )
            else -> {
                // A secure call requires an FQDN only when the recipient has a non-empty one; a
                // non-secure call always requires one. When required, a null FQDN falls back to
                // the current server FQDN, but an empty one is passed unchanged. For example, a
                // secure call with an empty FQDN passes null with false.
                val isFqdnRequired = if (owner.callData.isSecure) {
                    val fqdn = recipient.fqdn
                    fqdn != null && fqdn.isNotEmpty()
                } else {
                    true
                }

                getOrCreatePhone(
                    context,
                    recipient.internationalNumber,
                    if (isFqdnRequired) recipient.fqdn ?: FallbackServerManager.getCurrentFQDN() else null,
                    isFqdnRequired
                )
            }
        }
    }

}
