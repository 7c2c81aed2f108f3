package app.contact.mapping

import android.content.Context
import database.DatabaseProvider
import kotlin.jvm.internal.Ref

/**
 * Loads one group row by [id] and stores its space-separated `contactIds` / `groupIds`,
 * split, in [tokensRef] / [wordsRef]. Returns null when no row is found.
 */
internal class SubscriberNameLoader(
    private val context: Context,
    private val id: Long,
    private val tokensRef: Ref.ObjectRef<List<String?>?>,
    private val wordsRef: Ref.ObjectRef<List<String?>?>,
) {
    suspend fun load(): Unit? {
        val dao = DatabaseProvider
            .getInstance(context)
            .contactDao()
        // Returns null only when the row is missing; a present row with both id columns null still
        // returns Unit.
        val row = dao.findGroupById(id) ?: return null
        // A missing column leaves the matching reference null.
        val contactTokens = row.contactIds?.split(' ', ',')
        tokensRef.element = contactTokens
        val groupTokens = row.groupIds?.split(" ")
        wordsRef.element = groupTokens
        return Unit
    }
}
