/*
 * Starts STWContactApi.getGroupDetails for one group and routes each result it reports through
 * ContactOperationForwarder to ContactListViewModel's resultCallback; contactsFetchState is left
 * untouched.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal class GroupDetailsFetcher(
    private val context: Context,
    private val groupId: Long,
    private val viewModel: ContactListViewModel,
) {

    suspend operator fun invoke() {
        STWContactApi.getGroupDetails(
            context,
            groupId,
            ContactOperationForwarder(viewModel),
        )
    }
}
