/*
 * Runs one remote company-contact search and turns the response into an OperationResult of
 * converted contacts. It returns null when the user is a guest, when contact search is off in
 * preferences or when the parsed response is null. It returns a FAILED_SEARCH error when the
 * response type is not the success type or its JSON is malformed.
 * SearchCompanyContactsFlowCoroutine runs it on the IO dispatcher.
 */
package app.contact

import android.content.Context
import android.util.Pair
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.RemoteSearchException
import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult
import com.dormeren.smartms.lib.logger.Logger
import app.invite.ContactSearchRequest
import config.AppResources
import app.di.PreferenceStore
import account.AccountManager
import app.json.GsonBuilderHelper

class SearchRemoteContacts(
    val searchType: Int,
    val context: Context,
    val filterOption: STWContactFilterOption?,
    val startIndex: Int?,
    val pageSize: Int?,
    val query: String,
) {
    suspend fun run(): OperationResult<*>? {
        if (AccountManager.isGuest(context)) {
            Logger.i(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "Search in full company contacts is not allowed for guests")
            return null
        }

        if (PreferenceStore.getPreferences(context).getBoolean("AllowSearchContacts", false)
                .not()) {
            Logger.i(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "Search in full company contacts is not allowed")
            return null
        }

        // The name order sent with the request is LN when the reverse-name preference is set, else
        // FN. The preference default comes from AppResources.
        val displayNameOrder = if (PreferenceStore.getPreferences(context)
                .getBoolean(
                    "reverse_contact_name_display",
                    AppResources.defaultReverseContactNameDisplay
                )
        ) "LN" else "FN"

        Logger.i(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "displayNameOrder = $displayNameOrder")

        // A filter option takes the place of searchType, which is then not sent. Missing paging
        // falls back to index 0 and size 50, so a null startIndex and pageSize request the first
        // 50 results.
        val request = if (filterOption != null) {
            ContactSearchRequest(
                query,
                filterOption,
                startIndex ?: 0,
                pageSize ?: 50,
                displayNameOrder
            )
        } else {
            ContactSearchRequest(
                query,
                searchType,
                startIndex ?: 0,
                pageSize ?: 50,
                displayNameOrder
            )

        }
        val result = request.execute()
        // 17 is the type of a successful search response
        if (result.type == 17) {
            Logger.d(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "Success search for contact")
        } else {
            return OperationResult.error<Any?>(
                ContactErrorKt.ErrorCode.FAILED_SEARCH,
                RemoteSearchException()
            )
        }
        val resultToParse = result.data.toString()
        Logger.d(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "resultToParse = $resultToParse")
        val searchContactItem: SearchFullCompanyContactsResult?
        try {
            // The response data is parsed from its string form. Only JsonSyntaxException is turned
            // into an error result, and any other exception from parsing propagates to the caller.
            searchContactItem = GsonBuilderHelper().create()
                .fromJson(SearchFullCompanyContactsResult::class.java, resultToParse)
        } catch (e: JsonSyntaxException) {
            Logger.e(Pair.create("InternalContactApi", "getRemoteContacts"), e, "CONTACT", "Error when parsing contact search result")
            return OperationResult.error<Any?>(
                ContactErrorKt.ErrorCode.FAILED_SEARCH,
                e
            )
        }
        if (searchContactItem == null) {
            Logger.d(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "searchContactItem is null")
            return null
        }
        // Conversion into contact models is done by InternalContactApi, and the success result
        // wraps whatever list it returns.
        val contactsList = InternalContactApi.convertSearchResult(context, searchContactItem)
        return OperationResult.success(contactsList)

    }
}
