package app.client.core.util

import android.content.Context
import android.util.Pair
import app.call4.CallSessionFactory
import app.call4.ConversationParams
import app.dispatch3.TeldaNiaForContacts
import app.dispatch3.teldaNiaConversationLauncher
import app.dispatch3.teldaNiaListLauncher
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.util.IntentUtil
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts the calls the screens and view models ask for. The call itself is made by the
 * app.call4 launchers (CallSessionFactory, as the app.dispatch3 TeldaNia* launchers do); this only
 * builds the request and hands the outcome to the caller's callback through TeldaNiaUIBuilder.
 */
object CallLauncher {

    private const val CLASS_NAME = "CallLauncher"

    /** Creates the call session of the request in the application scope; onResult gets the outcome. */
    private fun launch(context: Context, params: ConversationParams, onResult: ((Boolean) -> Unit)?) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
            val callback = if (onResult != null) TeldaNiaUIBuilder(onResult) else TeldaNiaUIBuilder.build()
            CallSessionFactory.createCallSession(context, params, callback, null)
        }
    }

    /** Dials the contact's first phone number with the phone's own dialer. */
    @JvmStatic
    fun startCellularCall(context: Context, contact: STWContact, onComplete: (() -> Unit)?) {
        val phones = when (contact) {
            is STWSubscriber -> listOfNotNull(contact.phone)
            is STWExternalContact -> contact.phones
            is STWContactDirectory -> contact.phones
            else -> null
        }
        val phoneNumber = phones?.firstOrNull()?.internationalNumber
        STWLoggerHelper.LOGGER.i(Pair(CLASS_NAME, "startCellularCall"), "VOIP", "phone found = ${phoneNumber != null}")
        if (phoneNumber != null) IntentUtil.startCellularCall(context, phoneNumber)
        onComplete?.invoke()
    }

    /** A conference call (type 6) with the one contact. */
    @JvmStatic
    fun startSingleConferenceCall(context: Context, contact: STWContact, conversation: STWConversation?) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
            teldaNiaConversationLauncher(listOf(contact), conversation, false, context)
        }
    }

    /** A conference call (type 6) with the contacts, or the conversation's recipients. */
    @JvmStatic
    fun startConferenceCall(context: Context, contacts: List<STWContact>?, conversation: STWConversation?,
                            isToJoinCall: Boolean, onResult: ((Boolean) -> Unit)?) {
        launch(context, ConversationParams(6, contacts?.let { ArrayList(it) }, null, conversation,
            isToJoinCall, false, false, false, false, 0), onResult)
    }

    /** A call out (type 5) to the contact's external number, the message as the call's title. */
    @JvmStatic
    fun startExternalCall(context: Context, activity: android.app.Activity?, contact: STWContact?, requestCode: Int,
                          message: String?, onComplete: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.i(Pair(CLASS_NAME, "startExternalCall"), "CALL_OUT", "requestCode = $requestCode activity = ${activity != null}")
        launch(context, ConversationParams(5, contact?.let { listOf(it) }, message, null,
            false, false, false, false, false, 0)) { if (it) onComplete?.invoke() }
    }

    /** A free (one-to-one VoIP) call (type 1). */
    @JvmStatic
    fun startFreeCall(context: Context, contact: STWContact?, conversation: STWConversation?, onResult: ((Boolean) -> Unit)?) {
        val isAnonymous = preferences.PreferenceHelper.getPreferences(context).getBoolean("setting_anonymous_call_out", false)
        launch(context, ConversationParams(1, contact?.let { listOf(it) }, null, conversation,
            false, false, false, false, isAnonymous, 0), onResult)
    }

    /** A push-to-talk call (type 4) with the one contact. */
    @JvmStatic
    fun startSinglePttCall(context: Context, contact: STWContact, conversation: STWConversation?) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
            teldaNiaListLauncher(listOf(contact), conversation, false, false, false, context)
        }
    }

    /** A push-to-talk call (type 4): join and broadcast flags as OutgoingCallStarter reads them. */
    @JvmStatic
    fun startPttCall(context: Context, contacts: List<STWContact>?, conversation: STWConversation?, isToJoinCall: Boolean,
                     isBroadcast: Boolean, onResult: ((Boolean) -> Unit)?) {
        launch(context, ConversationParams(4, contacts?.let { ArrayList(it) }, null, conversation,
            isToJoinCall, false, false, isBroadcast, false, 0), onResult)
    }

    /** A video call (type 2) with the contact. */
    @JvmStatic
    fun startVideoCall(context: Context, contact: STWContact?, conversation: STWConversation?, onResult: ((Boolean) -> Unit)?) {
        launch(context, ConversationParams(2, contact?.let { listOf(it) }, null, conversation,
            false, false, false, false, false, 0), onResult)
    }

    /** A video streaming session (type 3) to the one contact. */
    @JvmStatic
    fun startSingleVideoStreaming(context: Context, contact: STWContact) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
            TeldaNiaForContacts(listOf(contact), context).start()
        }
    }

    /** A video streaming session (type 3) to the contacts; onResult gets the started (active) call. */
    @JvmStatic
    fun startVideoStreaming(context: Context, contacts: List<STWContact>?, onResult: ((STWVCall) -> Unit)?) {
        launch(context, ConversationParams(3, contacts?.let { ArrayList(it) }, null, null,
            false, false, false, false, false, 0)) { started ->
            val call = STWCallManager.getInstance().activeCall
            if (started && call != null) onResult?.invoke(call)
        }
    }

    /** Multi-channel allowed and the channel's group set to connect automatically (as ChannelItemView checks). */
    @JvmStatic
    fun isChannelAutoConnection(context: Context, channelId: String?): Boolean {
        if (channelId == null || !STWCallManager.getInstance().isMultiChannelAllowed(context)) return false
        val groupContact = STWContactManager.getInstance().getContactByGroupId(context, channelId)
        return groupContact != null && groupContact.isGroupAutomaticConnection()
    }

    /** A live video streaming call to the phones and groups (STWCallManager.startLiveStreamingCall, normal priority). */
    @JvmStatic
    fun startVideoStreaming(context: Context, phones: List<PhoneItem>?, groups: List<com.dormeren.smartms.lib.core.data.item.ContactItem>?,
                            callback: com.dormeren.smartms.lib.core.api.call.CompletionCallback?) {
        STWCallManager.getInstance().startLiveStreamingCall(context, app.util.ContactUtil.getRecipientIds(phones, groups),
            com.dormeren.smartms.lib.core.api.call.STWCallPriority.NORMAL, callback)
    }

    /** The emergency ambient listening procedure (type 7, as emergency2.launchAmbientListeningMessage starts it); onResult gets the outcome. */
    @JvmStatic
    fun startEmergencyAmbientListeningCall(activity: android.app.Activity?, onResult: ((Boolean) -> Unit)?) {
        STWLoggerHelper.LOGGER.i(Pair(CLASS_NAME, "startEmergencyAmbientListeningCall"), "EMERGENCY", "from activity = ${activity != null}")
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
            if (onResult == null) {
                emergency2.launchAmbientListeningMessage()
            } else {
                CallSessionFactory.createCallSession(activity ?: com.dormeren.smartms.MainApplication.context,
                    ConversationParams(7, null, null, null, false, false, false, false, false, 0x1FE),
                    app.teldania.TeldaNiaBackgroundBuilder(onResult), null)
            }
        }
    }

    /** The other party of a one-to-one call: the caller of an incoming call, else the first participant that is not the user. */
    @JvmStatic
    fun getRemotePhoneItem(call: com.dormeren.smartms.lib.core.network.voip.STWFreeCall?): PhoneItem? {
        if (call == null) return null
        if (call.isCallIn()) return call.getCallerPhoneItem()
        val userPhone = com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings.getInstance()
            .getUserPhone(com.dormeren.smartms.MainApplication.context)
        return call.getAllParticipantPhoneItems()?.firstOrNull { it != null && it != userPhone }
    }
}
