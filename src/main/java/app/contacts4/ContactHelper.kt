package app.contacts4

import android.util.Pair
import app.download.UrlProvider
import app.util.PermissionDialogCallback
import com.dormeren.smartms.lib.core.api.valviro.ValviRoSettingsCallback
import com.dormeren.smartms.lib.logger.Logger
import app.channel.ValviRoSettings2
import org.json.JSONArray
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.GuestContactListRequest
import core.SdkEnvironment
import app.giphy.util.ContactsUpdater
import java.util.ArrayList
import java.util.HashMap
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

open class ContactHelper : UrlProvider, ValviRoSettingsCallback, PermissionDialogCallback {

    override fun onCallbackDeniedPermissionDialog() {
        // Nothing to do
    }

    override fun onCallbackAllowPermissionDialog() {
        // Nothing to do
    }

    companion object {

        @JvmField
        var current: ContactHelper? = null

        /**
         * The international numbers of the contacts a PTT or conference call is started with
         * (VoipCallUtil passes them to STWCallManager.startPTTCall / startConferenceCall): a
         * subscriber's phone, the first phone of an external or directory contact; contacts without
         * a number are left out. Null for a null list; an empty result means no call is started.
         */
        @JvmStatic
        fun getPhoneNumbers(contacts: List<STWContact?>?): Array<String>? =
            contacts?.mapNotNull { contact ->
                when (contact) {
                    is STWSubscriber -> contact.phone?.internationalNumber
                    is STWExternalContact -> contact.phones?.firstOrNull()?.internationalNumber
                    is STWContactDirectory -> contact.phones?.firstOrNull()?.internationalNumber
                    else -> null
                }
            }?.toTypedArray()

        /**
         * Lazily created under the class lock so concurrent first calls share one object; a value
         * assigned to current directly is returned as is.
         */
        val instance: ContactHelper
            get() = synchronized(ContactHelper::class.java) {
                if (current == null)
                    current = ContactHelper()
                current!!
            }

        /**
         * Sends the guest contact list request with the given msisdns and groups.
         */
        fun sendGuestContactList(contacts: ArrayList<*>, groups: ArrayList<*>) {
            val data = HashMap<String, Any>()
            // Each list becomes a JSON array in the request body.
            data["Msisdns"] = JSONArray(contacts)
            data["Groups"] = JSONArray(groups)

            Logger.i(
                Pair.create("ContactSyncManager", "sendGuestContactListRequest"),
                "SYNC", "send GuestContactList Request with bodyData : $data"
            )

            // The request goes out as the SIP GuestContactListRequest (request code 40), the same
            // request RequestHelper.resendRequest rebuilds from a stored type-25 row: the body keys
            // carry the arrays' JSON text.
            val body = HashMap<String, String>()
            for ((key, value) in data) {
                body[key] = value.toString()
            }
            val request = GuestContactListRequest(SdkEnvironment.sdkState.context, body)
            SipManager.getInstance().addRequest(RequestContext(request, null, null))
        }

        /**
         * Returns the string representation of the given [size][Int].
         *
         * If the given size is [Int.MAX_VALUE], returns the empty string. Otherwise returns
         * `size.toString()`.
         */
        fun formatIntOrEmpty(size: Int) = if (size == Int.MAX_VALUE) "" else size.toString()

    }

    override fun getUrl(): kotlin.String? {
        // A null base URL yields no token URL.
        val sb = ContactsUpdater.getBaseUrl() ?: return null
        sb.append("/token")
        return sb.toString()
    }

    fun scale(first: Float, second: Float): Float {
        return 1f
    }

    override fun isValviRoSettingsEnabled(): Boolean {
        return ValviRoSettings2.isEnabled()
    }

}
