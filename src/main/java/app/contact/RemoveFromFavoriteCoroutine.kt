/*
 * Unmarks a contact as favorite: it checks the id and the stored row, clears the flag locally,
 * then builds the number used by the remote favorites sync. The checks run in a fixed order, so a
 * null id gives INVALID_PARAMS, a missing row CONTACT_NOT_FOUND and a non-favorite ILLEGAL_STATE.
 * Each of these ends the run after one error callback.
 */
package app.contact

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt.ErrorCode
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt

class RemoveFromFavoriteCoroutine(
    val context: Context,
    val contact: STWContact,
    val callback: ((result: ApiResult<Nothing?>) -> Unit)?,
) {
    suspend fun run() {
        val contactId = contact.contactId
        if (contactId == null) {
            callback?.invoke(ApiResult.Error(Error(ErrorCode.INVALID_PARAMS, "Contact id is null")))
            return
        }
        val contactEntity = DatabaseProvider.DatabaseHolder.get(context).contactDao()
            .getContactById(contactId.toLong())
        if (contactEntity == null) {
            Logger.w(Pair.create("InternalContactApi", "removeFromFavorite"), "CONTACT", "Contact not found")
            callback?.invoke(ApiResult.Error(Error(ErrorCode.CONTACT_NOT_FOUND, "Contact Not found!")))
            return
        }
        if (contactEntity.isFavorite.not()) {
            callback?.invoke(ApiResult.Error(Error(ErrorCode.ILLEGAL_STATE, "Contact is not favorite")))
            return
        }
        // The row is updated before the number is worked out, so a contact that yields no number
        // is already unfavorited locally when its error is sent.
        contactEntity.isFavorite = false
        ContactDataProviderKt.updateSubscriber(context, contactEntity)

        // A group becomes "group:" plus its id, so group 42 gives group:42. A subscriber uses its
        // international number, which may be null. Any other type gives null.
        val formattedNumber = when (contact) {
            is STWGroup -> {
                "group:${contact.groupId}"
            }
            is STWSubscriber -> {
                contact.phone?.internationalNumber
            }
            else -> null
        }

        if (formattedNumber == null) {
            callback?.invoke(
                ApiResult.Error(
                    Error(
                        ErrorCode.CONTACT_NOT_FOUND,
                        "Contact not found"
                    )
                )
            )
            return
        }
        // Success is reported before the sync starts, so a later sync failure reaches listeners
        // only through the rollback's event. The number goes alone in the second list, and the
        // first list stays empty.
        callback?.invoke(ApiResult.Success(null))
        // On failure the action marks the contact as favorite again
        InternalContactApi.syncFavorites(
            context,
            arrayListOf(),
            arrayListOf(formattedNumber),
            FavoriteUpdateFailureAction(
                contactEntity,
                context,
                0
            )
        )
    }
}
