package com.dormeren.smartms.lib.core.api_ktx.emergency

import android.content.Context
import android.util.Pair
import app.conversation.MessageDataProvider
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.CallManager
import app.voip2.StartCall
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import utils.EmergencyCallUtils

/**
 * Joins the emergency call session already running on a thread: the PTT join of the thread
 * (app.voip2 joinPttCall) with the call marked emergency, refused when the emergency call feature
 * is off (error 23, as EmergencyCallStarter).
 */
class JoinEmergencyCallDataSource(private val context: Context, private val threadId: Int) {

    suspend fun performTask(): ApiResult<STWVCall> {
        if (!EmergencyCallUtils.isEmergencyCallAllowed()) {
            Logger.w(Pair.create("EmergencyCallProviderImpl", "joinEmergencyCall"), "EMERGENCY", "emergency call not allowed")
            return ApiResult.Error(CallError(23, "Emergency call feature is not allowed"))
        }
        val thread = DatabaseProvider.getDatabase(context).threadDao().findById(threadId)
        if (thread == null) {
            Logger.w(Pair.create("EmergencyCallProviderImpl", "joinEmergencyCall"), "EMERGENCY", " thread does not exist  ")
            return ApiResult.Error(CallError(9, "Cannot join the emergency call : thread not exist"))
        }
        if (thread.callInProgress != 1L) {
            Logger.w(Pair.create("EmergencyCallProviderImpl", "joinEmergencyCall"), "EMERGENCY", " thread has no emergency call in progress  ")
            return ApiResult.Error(CallError(15, "Cannot join the emergency call : no session in progress"))
        }
        val callConfig = CallConfig(CallConfigBuilder(4, true).apply {
            this.threadId = this@JoinEmergencyCallDataSource.threadId
            isEmergency = true
            isSecure = CallManager.isSmartRoutingEnabled(context)
            isConference = true
            isMuted = MessageDataProvider.isVoipSessionActive(thread.priority)
        })
        return StartCall(callConfig, context).invoke()
    }
}
