/*
 * Picks how to build a call view model from the launch arguments. A non-empty call_id goes to
 * createViewModelForSession; otherwise subclasses look up call info from the Bundle and build from
 * it.
 */
package voip.viewmodel

import android.content.Context
import android.os.Bundle
import android.util.Pair
import app.callstate.CallLabel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

abstract class VoipViewModelFactory {

    fun createViewModel(appContext: Context, args: Bundle?): BaseVoIPViewModel? {
        // Null arguments, and a missing call_id with no call info found, both give null.
        if (args == null) return null


        val currentSession = args.getString("call_id")
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoipViewModelFactory", "initSessionResolver"), "VOIP",
            "current session $currentSession"
        )

        // An empty call_id string is treated the same as a missing one.
        val viewModel = if (currentSession.isNullOrEmpty()) {
            val callInfo = findCallInfo(appContext, args)
            callInfo?.let {
                createViewModelFromCallInfo(appContext, callInfo)
            } ?: return null
        } else createViewModelForSession(appContext, currentSession)

        return viewModel
    }

    abstract fun createViewModelFromCallInfo(
        context: Context,
        callInfo: CallLabel
    ): BaseVoIPViewModel?

    abstract fun findCallInfo(context: Context, args: Bundle): CallLabel?
    abstract fun createViewModelForSession(
        context: Context,
        session: String
    ): BaseVoIPViewModel?

}
