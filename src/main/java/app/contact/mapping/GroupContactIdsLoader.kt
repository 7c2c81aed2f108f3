package app.contact.mapping

import android.content.Context
import database.DatabaseProvider
import kotlin.jvm.internal.Ref

/**
 * Reads the space-separated `contact_ids` of the group whose `system_contact_id` is
 * [contactId] and stores them, split, in [idsRef]. Returns null when nothing is found.
 */
internal class GroupContactIdsLoader(
    private val context: Context,
    private val contactId: Long,
    private val idsRef: Ref.ObjectRef<List<String?>?>
) {
    suspend fun load(): Unit? {
        val dao =
            DatabaseProvider.getInstance(context).contactDao()
        // SELECT contact_ids FROM contacts WHERE system_contact_id =? AND is_group = 1
        val contactIds = dao.findContactBySystemId(contactId)?.takeIf { it.isGroup == 1L }?.contactIds ?: return null
        // Splitting on one space keeps empty tokens, and an empty column gives a list of one empty
        // string.
        val tokens = contactIds.split(" ")
        idsRef.element = tokens
        return Unit
    }
}
