/*
 * Fills the options state of the recipient list view model from the process that filterText names.
 * It turns on loading, reads the process label and its JSON array of recipient ids, and resolves
 * each id to a contact before publishing the result. Every path ends with loading turned off.
 */
package app.process3

import mybusiness.ProcessRecipientListViewModel
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import org.json.JSONArray

internal suspend fun LoadRecipientsJob(
    processModel: ProcessRecipientListViewModel,
    context: Context
) {

        // Loading is switched on through a copy, so the current label and recipients stay visible
        // in the meantime.
        processModel.optionsState.value = processModel.optionsState.value.copy(isLoading = true)

        // The process is looked up by filterText, used here as the process UUID. A null filterText
        // finds no process and takes the not-found path below.
        val processStack = processModel.filterText?.let { STWProcessApi.getProcessByUUID(context, it) }
        val currentState = processModel.optionsState

        if (processStack != null) {
            val groupName = processStack.label ?: ""
            val rawRecipients = processStack.recipients

            // An empty string or an empty JSON array skips parsing, keeps the earlier recipients
            // and only updates the label.
            if (!rawRecipients.isNullOrEmpty() && rawRecipients != "[]") {
                try {
                    val contacts = mutableListOf<Any>()
                    val jsonArray = JSONArray(rawRecipients)

                    for (i in 0 until jsonArray.length()) {
                        val recipientUuid = jsonArray.getString(i)

                        if (recipientUuid.startsWith("group:")) {
                            // For example, "group:42" becomes 42; a non-numeric id throws here and
                            // lands in the catch below.
                            val groupId = recipientUuid.removePrefix("group:").toLong()
                            val groupContact = STWContactApi.getContactByGroupId(context, groupId)
                            groupContact?.let { contacts.add(it) }
                        } else {
                            // An id such as "123@host" is looked up as "123"; an id without @ is
                            // used whole.
                            val phoneParts =
                                recipientUuid.split("@")
                            val phoneNumber = phoneParts[0]
                            val contact =
                                STWContactApi.getContactByInternationalPhoneNumber(
                                    context,
                                    phoneNumber
                                )
                            // Ids with no matching contact are skipped, so the list can be shorter
                            // than the array.
                            contact?.let { contacts.add(it) }
                        }
                    }

                    currentState.value = RecipientsUiState(
                        isLoading = false,
                        label = groupName,
                        recipients = contacts
                    )
                } catch (e: Exception) {
                    // A parse failure drops every contact found so far and keeps the earlier
                    // recipients.
                    currentState.value =
                        currentState.value.copy(isLoading = false, label = groupName)
                }
            } else {
                currentState.value = currentState.value.copy(
                    isLoading = false,
                    label = groupName
                )
            }
        } else {
            currentState.value = currentState.value.copy(isLoading = false)
        }
    
}
