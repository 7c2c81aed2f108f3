/*
 * Specialises channel calls for direct mode, where a group must carry a multicast IP address. The
 * group check rejects groups with a null or empty address. createVCall reuses any live call on the
 * same "group:" session id; otherwise it starts a direct-mode session with the group's multicast
 * address and the local subscriber's supervisor level, then registers it with CallManager in the
 * background.
 */
package call.handler

import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import android.content.Context
import android.util.Pair
import app.data.entity.ContactEntity
import app.voip2.CallManager
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider.DatabaseHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DirectModeChannelHandler(context: Context, callRequest: CallConfig) : ChannelCallHandler(context, callRequest) {

    override fun checkGroupCallParams(groupContactEntity: ContactEntity): CallError? {
        Logger.d(
            Pair.create("DMChannelHandler", "checkAddedCallParams"),
            "VoIP",
            "multicastIPAddress = ${groupContactEntity.multicastIPAddress} "
        )

        val multicastIpAddress = groupContactEntity.multicastIPAddress
        // Both null and an empty string give error 38; any non-empty string passes, with no format
        // check.
        return if (multicastIpAddress != null && multicastIpAddress.length != 0) {
            null
        } else CallError(
            38,
            "Cannot start  call : multicast IP address unavailable"
        )
    }

    override fun createVCall(callId: Int): STWVCall? {
        var callParticipant: STWVCall? = null

        val channelGroupId = callData.channelGroupId
        val sessionId =
            if (channelGroupId == null || channelGroupId != -1L)
                "group:${callData.channelGroupId}"
            else
                "group:${VoipSessionManager.getInstance().getGroupAllChannelSessionId()}"

        // start from ptt call from channel
        val existingPttCallBySessionId = STWCallApi.getCallWithId(sessionId)

        // Same reuse rule as the parent: a call under this session id whose status is not 4 is
        // returned instead of a new session.
        if (existingPttCallBySessionId != null && existingPttCallBySessionId.getCallStatus() != 4) {
            Logger.w(
                Pair.create("DMChannelHandler", "startOutgoingCall"),
                "VoIP",
                "DM channel $sessionId already started, do not create a new call instance ! "
            )
            return existingPttCallBySessionId
        }

        // Initialize new channel and start the session
        val channelGroupContactEntity = DatabaseHolder.getInstance(context).contactDao().getGroupContact(
            callData.channelGroupId!!
        )
        Logger.d(
            Pair.create("DMChannelHandler", "startDirectModeChannelSession"),
            "VOIP", " groupContactEntity = $channelGroupContactEntity"
        )

        val contact =
            with(STWAccountManagerKt.getAccountPhoneNumber(context)) {
                // An empty account number skips the contact lookup, which leaves the subscriber
                // null.
                if (this.length == 0) null else
                    ContactApiHelper.findContact(
                        DatabaseHolder,
                        context, this
                    )
            }
        val contactEntity = contact?.contactEntity
        // A subscriber is built only when both the contact and its entity were found.
        val stwSubscriber = if (contact != null && contactEntity != null) STWSubscriber(
            context, contactEntity,
            contact.phonesEntity
        ) else null

        val ipAddress = channelGroupContactEntity?.multicastIPAddress
        // With no subscriber or no level, the session starts at supervisor level 0.
        val supervisorLevel = stwSubscriber?.supervisorLevel?.toInt() ?: 0

        // ipAddress is null here if the group contact is missing from the database, since this
        // method does not repeat the validation.
        val voipCall = VoipSessionManager.getInstance().startDirectModeChannelSession(
            context, sessionId, ipAddress, supervisorLevel
        )

        voipCall?.also {
            // Registration is launched on the Default dispatcher and not awaited, as in the
            // parent.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Default) {
                CallManager.registerPttCall(it)
            }

            callParticipant = it
        }

        return callParticipant
    }
}
