/*
 * Marks a locally stored contact as favorite and then syncs that change to the server. The local
 * row is flipped and its cache entry evicted first. The callback is told of success right away,
 * and only after that is syncFavorites called. If the sync fails, the flag is reverted and a
 * ContactFavoriteUpdateFailed event is dispatched instead of a second callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.contact

import app.contact.InternalContactApi
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider

/**
 * Each return path invokes callback at most once. It gets an error for a null id, a missing local
 * row, an existing favorite or an unusable contact type, or Success(null) once the local update is
 * done. A null callback simply skips reporting.
 */
internal fun addToFavorite(contact: STWContact, callback: ((success:ApiResult<out Any?>) -> Unit)?, context: Context) {
    if(contact.contactId == null) {
        callback?.apply { invoke(ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Contact id is null"))) }
        return
    }
    // Set only on the path that reaches syncFavorites. The early returns inside the let blocks
    // leave addToFavorite itself because let is inline, so the fallback error at the end fires
    // only when no local row was found.
    var isLocalContact = false
    contact.contactId?.let {
        val localContact = DatabaseProvider.getInstance(context)
            .contactDao().getContactById(it.toLong())
        localContact?.let {
            if (it.isFavorite) {
                callback?.apply { invoke(ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.ILLEGAL_STATE, "Contact already favorite"))) }

                return
            }

            // The id sent to syncFavorites: a group with groupId 42 gives "group:42", a subscriber
            // gives its international number (which may be null), and any other contact type gives
            // null.
            val entityId = when(contact) {
                is STWGroup -> {
                    "group"+":"+contact.groupId.toString()
                }
                is STWSubscriber -> {
                    contact.phone?.internationalNumber
                }
                else -> null
            }

            // Checked before the local row is touched, so it stays as it was while the callback
            // reports CONTACT_NOT_FOUND.
            if (entityId == null) {
                callback?.apply {
                    invoke(
                        ApiResult.Error(
                            ContactErrorKt(
                                ContactErrorKt.ErrorCode.CONTACT_NOT_FOUND,
                                "Contact not found"
                            )
                        )
                    )
                }
                return
            }

            // The cache entry keyed by systemContactId is evicted only when update reports a
            // changed row, so readers do not see the old favorite state.
            it.isFavorite = true
            if(DatabaseProvider.getInstance(context).contactDao().update(it) > 0) {
                ContactDataProvider.contactCache.remove(it.systemContactId.toString())
            }

            // Success is reported before the server sync runs, so a later sync failure reaches
            // callers only through the dispatched event.
            callback?.apply { invoke(ApiResult.Success(null)) }

            isLocalContact = true
            InternalContactApi.syncFavorites(
                    context,
                    arrayListOf(entityId), ArrayList(),
                    failureCallBack = {
                        it.apply {
                            // On sync failure this sets isFavorite back to false, writes it, and
                            // evicts the cache entry when a row changed. The failed event then
                            // tells listeners that the earlier success was undone.
                            isFavorite = false

                            if(DatabaseProvider.getInstance(context).contactDao().update(it) > 0) {
                                ContactDataProvider.contactCache.remove(it.systemContactId.toString())
                            }

                            InternalContactApi.dispatchEvent(ContactEvents.ContactFavoriteUpdateFailed())
                        }
                    }
            )
        }

    }

    if(!isLocalContact) {
        Logger.w(Pair.create("InternalContactApi", "addToFavorite"), "CONTACT", "Contact not found")
        callback?.apply { invoke(ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.CONTACT_NOT_FOUND, "Contact Not found!"))) }
    }

}
