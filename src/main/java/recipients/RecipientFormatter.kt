package recipients

import android.content.Context
import app.sip.FallbackServerManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle

/**
 * The VoIP stack's "to" of a recipient list, as STWCallManager sets Parameters.to: the single
 * recipients as number@fqdn (the active server FQDN when the recipient has none), then the groups
 * as group:<id>, comma separated, each entry once. A PTT floor request sends it as SW-To, and a
 * call compares it with its own "to" to tell whether it already reaches the same recipients.
 */
object RecipientFormatter {

    /** Null for no recipients (the dispatcher's request, which names none). */
    @JvmStatic
    fun buildSwTo(context: Context, recipients: List<STWRecipient>?): String? {
        if (recipients.isNullOrEmpty()) return null
        val entries = LinkedHashSet<String>()
        recipients.filterIsInstance<STWRecipientSingle>().forEach {
            entries.add(it.internationalNumber + "@" + (it.fqdn?.takeIf { fqdn -> fqdn.isNotBlank() } ?: FallbackServerManager.getActiveFqdn()))
        }
        recipients.filterIsInstance<STWRecipientGroup>().forEach { entries.add("group:" + it.groupId) }
        return if (entries.isEmpty()) null else entries.joinToString(",")
    }
}
