package app.collect

import android.util.Pair
import app.coroutines2.DispatchTask
import app.jalvelia.HashedDppkModel
import app.media.CommonUtil
import app.sync.suspend.RoleIconDbHelper
import app.kms.KmsBuffers
import call.handler.LiveStreamCallHandler
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.data.item.RoleIconItem
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByStatus
import app.data.entity.MessageEntity
import emergency3.EmergencyEventBus
import java.util.UUID

/**
 * Suspend helpers for role icons, emergency ambient listening messages and hashed DPPK models.
 */
class EmergencyAmbientSyncContinuation() {

    /**
     * Fetches a RoleIconItem from the database based on the given role icon ID.
     *
     * @param roleIconId The ID of the role icon to fetch.
     * @return The fetched RoleIconItem, or null if the role icon could not be found in the database.
     */
    suspend fun fetchRoleIconItem(roleIconId: Int): RoleIconItem? {
        // Fetch the role icon from the database based on the given id.
        val roleIcon = RoleIconDbHelper.getRoleIconById(roleIconId)

        // If the role icon is not found, return null.
        return roleIcon?.let {
            // If the role icon is found, create a RoleIconItem object from it and return it.
            RoleIconItem(
                it.id ?: 0,
                it.roleIconId,
                it.name,
                it.picture,
                it.lastModificationDate,
                it.pictureTimeStamp.toString()
            )
        }
    }

    /**
     * Handles the event when the emergency alert is turned on for a given thread ID.
     *
     * @param threadId The ID of the thread for which the emergency alert has been turned on.
     */
    suspend fun handleEmergencyAlertOn(
            callHandler: LiveStreamCallHandler,
            threadId: Int
    ) {
        // An existing message with origin 20 in this thread means the alert-on state was already
        // recorded. This check makes repeated alerts idempotent.
        val messageEntity = DatabaseProvider
                .getInstance(SdkEnvironment.sdkState.context)
                .messageDao()
                .getMessageByStatus(threadId, 20L)
        if (messageEntity != null) {
            Logger.d(
                    Pair.create("AmbientListeningHandler", "handleEmergencyAlertOnMessage"),
                    "VoIP",
                    "ignore incoming EmergencyAlertOn  because already synced"
            )
            return
        }

        // Create a new message entity for the emergency alert.
        // Set its attributes based on the call data.
        // Built with the entity's new-message constructor (read = 1), as v4.EmergencyMessageFactory
        // builds the type-20 alert ON row: sent by the user himself (box type 2), local and server
        // date = the call's start time, VoIP box type 4, the remote participant as sender number.
        val newMessageEntity = MessageEntity(
                threadId,
                uuid = UUID.randomUUID().toString(),
                localDate = callHandler.callData.startTime.toString(),
                serverDate = callHandler.callData.startTime.toString(),
                boxType = 2L,
                messageType = 20L,
                forward = 0L,
                hidden = 0L,
                voipBoxType = 4L,
                senderNumber = callHandler.callData.voipParticipant?.identifier
        )

        // Insert the emergency message into the database.
        val res = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().insert(newMessageEntity)

        // An insert result above zero is taken as the new row id. Zero or a negative value means
        // nothing was written, so no event is posted.
        val isSuccess = res > 0

        // Check if the insertion was successful.
        if (isSuccess) {
            Logger.d(
                    Pair.create("AmbientListeningHandler", "insertEmergencyMessageOn"),
                    "VoIP",
                    "Emergency Ambient ON message inserted "
            )
            // Dispatch an event to notify that the emergency ambient listening state has started
            val threadInfoId = threadId.toString()
            Logger.d(
                    Pair.create("EmergencyAmbientListeningSync", "dispatchConstructServiceMessageOn"),
                    "EMERGENCY",
                    "dispatch emergency ambient listening state changed : STARTED"
            )
            // The event carries the thread id as a string. State 2 is the value used for the
            // "started" notification.
            EmergencyEventBus.instance.dispatchEvent(
                    EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged(threadInfoId, 2)
            )
        }
    }

    suspend fun loadHashedDppkModel(
            dispatchTask: DispatchTask,
            contactGroupId: Int
    ): HashedDppkModel? {
        val gmkEntity = DatabaseProvider
                .getInstance(dispatchTask.context)
                .gmkDao()
                .getGmkByContactGroupId(contactGroupId)

        // All four key fields must be present and non-empty. A partial GMK record yields null
        // rather than an incomplete model.
        if (gmkEntity == null
                || gmkEntity.gmkValue.isNullOrEmpty()
                || gmkEntity.gmkId.isNullOrEmpty()
                || gmkEntity.gmkRand.isNullOrEmpty()
                || gmkEntity.csbId.isNullOrEmpty()
        ) return null

        // These non-null assertions are safe only because of the emptiness check above. Reordering
        // that check would let them throw.
        val gmk = gmkEntity.gmkValue!!
        val gmkId = gmkEntity.gmkId!!
        val gmkRand = gmkEntity.gmkRand!!
        val csbId = gmkEntity.csbId!!

        // Each field is Base64-decoded into a direct ByteBuffer. The native side reads the key
        // material from these buffers.
        val hashedDppkModel = HashedDppkModel(
                KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmk)),
                KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmkId)),
                KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(gmkRand)),
                KmsBuffers.toDirectByteBuffer(CommonUtil.decodeBase64(csbId)),
                gmkEntity.gmkIMessage,
                gmkEntity.kmsCugTimestamp
        )
        return hashedDppkModel
    }
}
