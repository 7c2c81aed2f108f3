/*
 * Sends a guest invitation through STWContactApi with the guest's details and send method, then
 * delivers the result on the main thread through GuestInviteResultDelivery.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InviteGuestAction(
    private val context: Context,
    private val phoneNumber: String,
    private val firstName: String,
    private val lastName: String,
    private val email: String?,
    private val details: String,
    private val stwContactList: List<STWContact>,
    private val sendMethod: Int,
    private val inviteGuestResult: ((ApiResult<STWContact>) -> Unit)?
) {
    suspend fun load() {
        // The API call runs in the caller's coroutine context; only the delivery below switches
        // dispatchers.
        val result = STWContactApi.inviteGuest(
            context,
            phoneNumber,
            firstName,
            lastName,
            email,
            details,
            stwContactList,
            sendMethod
        )

        // Dispatchers.Main runs the handler on the Android main thread, and load suspends until
        // delivery finishes.
        withContext(Dispatchers.Main) {
            // A null result (no answer from the API) is not delivered.
            result?.let { GuestInviteResultDelivery(inviteGuestResult, it).deliver() }
        }
    }
}
