package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger
import ef.MessageSendRequest
import ef.SipCallback
import ff.ResponseParser
import database.DatabaseProvider
import app.util.StringUtils
import pc.PropertyManager
import qf.SipMessageFactory
import qe.ResponseHandler
import java.util.UUID

/**
 * Callback variant: sends every read request without waiting, and resultCallBack is shared by all
 * of them, so it may be invoked once per sent process.
 */
fun ProcessManager.readAllNotification(
    context: Context,
    processList: List<STWProcess>,
    resultCallBack: SipCallback<String?, String>
) {
    Logger.i(
        Pair.create("ProcessManager", "readAllNotification"),
        "MY_BUSINESS_PROCESS",
        "readAllNotification"
    )
    for (process in processList) {
        val processUUID = process.processUUID
        val unreadVersions = process.unreadVersions?.split(",")?.toList()
        // A process is skipped only when it has no unread versions and neither due-date flag is
        // set.
        if (unreadVersions.isNullOrEmpty() && !process.dueDateNotified && !process.dueDateWillExpireNotified) {
            Logger.d(
                Pair.create("ProcessManager", "readAllNotification"),
                "MY_BUSINESS_PROCESS",
                "unreadVersions is empty"
            )
            continue
        }
        val currentVersion = process.currentVersion.toString()
        Logger.d(
            Pair.create("ProcessManager", "readAllNotification"),
            "MY_BUSINESS_PROCESS",
            "currentVersion = $currentVersion"
        )
        val dueDateNotified = process.dueDateNotified
        val dueDateWillExpireNotified = process.dueDateWillExpireNotified
        if (StringUtils.isEmpty(processUUID)) {
            Logger.w(
                Pair.create("MBSyncManager", "syncProcessDueDateReadRequest"),
                "MY_BUSINESS|SIP",
                "processUUID is null"
            )
        } else {
            // The due-date read request is sent even when both due-date flags are false.
            val dueDateRequest = SipMessageFactory.buildDueDateReadRequest(
                context,
                processUUID!!,
                dueDateNotified,
                dueDateWillExpireNotified
            )
            dueDateRequest.requestId = UUID.randomUUID().toString()
            val parser = ResponseParser()
            SipManager.getInstance().addRequest(
                MessageSendRequest(dueDateRequest, ResponseHandler(), parser)
            )
        }
        val processEntity =
            DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)
        // The local row is reset before any server reply arrives.
        processEntity?.let {
            it.propertyVersionsAndChildrenNotificationMsgsIDs = ""
            it.unreadChildUnreadMessage = 0
            it.processHasUnreadMessage = 1
            it.currentVersionHasUnreadMessage = 1
            DatabaseProvider.getInstance(context)
                .processDao().update(it)
            PropertyManager.getInstance().setProcessUnreadMessagesCount(it.processUUID.toString(), it.id)
        }
        val sipRequest =
            SipMessageFactory.buildReadRequest(context, currentVersion.toInt(), processUUID!!)
        sipRequest.requestId = UUID.randomUUID().toString()
        SipManager.getInstance().addRequest(
            MessageSendRequest(sipRequest, resultCallBack, ResponseParser())
        )
    }
}
