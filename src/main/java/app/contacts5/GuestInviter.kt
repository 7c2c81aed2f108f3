/*
 * Sends a guest invitation with the stored names, email, phone, message, guest numbers and meeting
 * id through the contact API. It then passes the result to the callback on the main dispatcher.
 * The invite call itself runs on the caller's dispatcher.
 */
package app.contacts5

import android.content.Context
import app.contact.ui.InviteExternalUserCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GuestInviter(
    private val context: Context,
    private val firstName: String,
    private val lastName: String,
    private val email: String,
    private val phone: String,
    private val message: String,
    private val guestNumbers: List<String>,
    private val meetingId: Int,
    private val callback: InviteExternalUserCallback
) {
    suspend fun invite() {
        val result = STWContactApi.inviteGuest(context, firstName, lastName, email, phone, message, guestNumbers, meetingId)
        withContext(Dispatchers.Main) { callback(result) }
    }
}
