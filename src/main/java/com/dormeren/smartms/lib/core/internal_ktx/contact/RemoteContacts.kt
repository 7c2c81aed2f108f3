package com.dormeren.smartms.lib.core.internal_ktx.contact

import app.contact.InternalContactApi
import android.content.Context
import android.util.Pair
import bf.ContactSearchRequest
import cd.ConnectivityChecker
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.RemoteSearchException
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult
import com.dormeren.smartms.lib.logger.Logger
import f7.GsonProvider
import app.di.PreferenceStore
import oc.PreferenceDefaults

internal suspend fun getRemoteContacts(context: Context, filterOption: STWContactFilterOption?, search: String?, offset: Int?, limit: Int?, filter: Int): OperationResult<List<STWContact>>? {
    // check if the user is a guest, return null if so
    if (ConnectivityChecker.isGuest(context)) {
        Logger.i(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "Search in full company contacts is not allowed for guests")
        return null
    }

    // check if search in company contact is enabled in the application, return null if not
    if (!PreferenceStore.getPreferences(context).getBoolean("AllowSearchContacts", false)) {
        Logger.i(Pair.create("InternalContactApi", "getRemoteContacts"), "CONTACT", "Search in full company contacts is not allowed")
        return null
    }

    // get the contact name order, depending on the selected option (reverse or not)
    val contactNameOrder: String =
        if (PreferenceStore.getPreferences(context).getBoolean("reverse_contact_name_display", PreferenceDefaults.REVERSE_CONTACT_NAME_DISPLAY_DEFAULT)) "LN" else "FN"
    Logger.i(
        Pair.create("InternalContactApi", "getRemoteContacts"),
        "CONTACT",
        "displayNameOrder = $contactNameOrder"
    )

    // create the contact search request based on the type of filter
    val contactSearchRequest: ContactSearchRequest  = when {
        // A non-null filterOption takes precedence and the integer filter is then ignored.
        filterOption != null -> {
            // based on STWContactFilterOption
            ContactSearchRequest(search, filterOption, offset ?: 0, limit ?: 50, contactNameOrder )
        }
        else -> {
            // based on the filter value
            ContactSearchRequest(search, filter, offset ?: 0, limit ?: 50, contactNameOrder)
        }
    }

    // execute the request
    val response = contactSearchRequest.execute()

    // check response status (17 marks a successful request)
    if (response.statusCode != 17) {
        // if the request failed, return an error result
        return OperationResult.error(ContactErrorKt.ErrorCode.FAILED_SEARCH,
            RemoteSearchException()
        )
    }

    Logger.d(
        Pair.create("InternalContactApi", "getRemoteContacts"),
        "CONTACT",
        "Success search for contact"
    )

    // parse the result
    val resultToParse: String = response.body.toString()
    Logger.d(
        Pair.create("InternalContactApi", "getRemoteContacts"),
        "CONTACT",
        "resultToParse = $resultToParse"
    )

    // parse the response into SearchFullCompanyContactsResult
    val searchContactItem: SearchFullCompanyContactsResult? = try {
        GsonProvider().gson.fromJson(
            resultToParse,
            SearchFullCompanyContactsResult::class.java
        )
    } catch (e: JsonSyntaxException) {
        Logger.e(
            Pair.create("InternalContactApi", "getRemoteContacts"),
            e,
            "CONTACT",
            "Error when parsing contact search result"
        )
        return OperationResult.error(ContactErrorKt.ErrorCode.FAILED_SEARCH, e)
    }

    // A successful response whose body parses to nothing, such as an empty body, yields null
    // instead of an error.
    if (searchContactItem == null) {
        // Handle null searchContactItem (if the response was successful but no data is available)
        Logger.d(
            Pair.create("InternalContactApi", "getRemoteContacts"),
            "CONTACT",
            "searchContactItem is null"
        )
        return null
    }

    // change list to STW Contacs here
    return OperationResult.success(InternalContactApi.convertSearchResult( context, searchContactItem ))
}
