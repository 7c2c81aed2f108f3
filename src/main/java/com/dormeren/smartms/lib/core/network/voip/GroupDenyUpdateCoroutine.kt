/*
 * Pushes each stored group deny-to-transmit flag onto the active push-to-talk sessions. It takes
 * the sessions VoipSessionManager returns for channel true, plus the prearranged group calls among
 * those for channel false. For each one it looks up the group record by id through the contact
 * DAO. Sessions with no group id or no record are skipped.
 */
package com.dormeren.smartms.lib.core.network.voip

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import database.DatabaseProvider

suspend fun updateGroupDenyState(context: Context) {
    val ptt = VoipSessionManager.getInstance().getPttSessionsByChannel(true)
    var sessions: List<Any?> = VoipSessionManager.getInstance().getPttSessionsByChannel(false)
    sessions = sessions.filter { session -> (session as STWPTTCall).isPrearrangedGroupCall }
    val allActivePTTSessions = ptt + sessions

    allActivePTTSessions.forEach { activeSession ->
        val session = activeSession as STWPTTCall
        val groupId = session.groupIdForPrearrangedOrChannel
        if (groupId != null) {
            val channelDenyDao = DatabaseProvider.getDatabase(context).contactDao()
            val groupDenyRecord = channelDenyDao.findGroupById(groupId.toLong())

            if (groupDenyRecord != null) {
                STWLoggerHelper.LOGGER.d(Pair.create<String, String>("CallParticipantsUtil", "handleGroupDenyChanged"),
                    "VOIP", "isChannelDeniedToTransmission : " + groupDenyRecord.groupDenyTransmission + " - groupId : " + groupId)
                // A stored value of 0 means transmission is allowed, and any other value, such as
                // 1, means it is denied.
                session.onDenyToTransmitChanges(groupDenyRecord.groupDenyTransmission != 0L)
            }
        }
    }
}
