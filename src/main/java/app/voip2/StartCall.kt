package app.voip2

import account.AccountManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker
import com.dormeren.smartms.lib.logger.Logger
import call.handler.ChannelCallHandler
import call.handler.DirectModeChannelHandler
import call.handler.LiveStreamCallHandler
import call.handler.OneToOneCallHandler
import call.handler.PTTCallHandler
import call.handler.PbxCallHandler
import call.handler.PbxVideoCallHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the outgoing call that the config describes (OutgoingCallDelegate.startCall): the log-in
 * and service-blocking checks, then the handler of the config's call type.
 */
class StartCall(private val callConfig: CallConfig, private val context: Context) {

    suspend operator fun invoke(): ApiResult<STWVCall> =
        withContext(Dispatchers.IO) {
            Logger.i(
                Pair.create("OutgoingCallDelegate", "startCall"),
                "VoIP",
                " trying to start a call with call type : ${callConfig.callType}  "
            )
            Logger.d(
                Pair.create("OutgoingCallDelegate", "startCall"),
                "VoIP",
                " trying to start a call with stwCallConfig : $callConfig"
            )
            // Authentication and service blocking are checked inside the IO context, after the config
            // is built, and each returns its own error code.
            if (!AccountManager.isUserAuthenticated(context)) {
                Logger.w(
                    Pair.create("OutgoingCallDelegate", "startCall"),
                    "VoIP",
                    " Cannot start  call, user is not logged in"
                )
                return@withContext ApiResult.Error(
                    CallError(21, "Cannot start  call, user is not logged in")
                )
            }

            if (ServicesBlockingChecker.checkServicesBlocked()) {
                Logger.w(
                    Pair.create("OutgoingCallDelegate", "startCall"),
                    "VoIP",
                    " Cannot start  call, application services are blocked"
                )
                return@withContext ApiResult.Error(
                    CallError(
                        37,
                        "Cannot start  call, application services are blocked"
                    )
                )
            }

            // When the own contact is available, its supervisor level is copied into retryCount.
            // Otherwise the value is left as built.
            STWContactApi.getMyContact(context)?.let {
                callConfig.retryCount = it.supervisorLevel.toInt()
            }
            when (callConfig.callType) {
                1 -> OneToOneCallHandler(
                    context,
                    callConfig,
                    1
                ).startOutgoingCall()

                5 -> OneToOneCallHandler(
                    context,
                    callConfig,
                    0
                ).startOutgoingCall()

                // Running video streaming sessions are stopped before the video call starts.
                2 -> {

                    // stop the running video streaming sessions before starting the video call

                    CallManager.getAllVideoStreamingSessions()
                        .forEach {
                            STWCallManager.getInstance()
                                .stopCall(
                                    context,
                                    it
                                )
                        }

                    OneToOneCallHandler(
                        context,
                        callConfig,
                        2
                    )
                        .startOutgoingCall()
                }

                3,
                8 -> LiveStreamCallHandler(
                    context,
                    callConfig,
                    0
                ).startOutgoingCall()

                // A non-null, non-zero channel group id selects the channel handler. A null or zero id
                // falls back to the PTT handler with mode 0.
                4 -> {
                    val channelGroupId = callConfig.channelGroupId
                    if (channelGroupId != null && channelGroupId != 0L) {
                        ChannelCallHandler(context, callConfig).startOutgoingCall()
                    } else
                        PTTCallHandler(
                            context,
                            callConfig,
                            0
                        ).startOutgoingCall()
                }

                6 -> PTTCallHandler(
                    context,
                    callConfig,
                    1
                ).startOutgoingCall()

                7 -> LiveStreamCallHandler(
                    context,
                    callConfig,
                    1
                )
                    .startOutgoingCall()

                9 -> DirectModeChannelHandler(
                    context,
                    callConfig
                ).startOutgoingCall()

                10 -> PbxCallHandler(context, callConfig).startOutgoingCall()

                12 ->
                    PbxVideoCallHandler(
                        context,
                        callConfig
                    ).startOutgoingCall()

                else -> ApiResult.Error(CallError(8, "invalid session type  "))
            }
        }

    companion object {
        /** Starts the call that [callConfig] describes; the form the Kotlin call APIs use. */
        suspend fun execute(callConfig: CallConfig, context: Context): ApiResult<STWVCall> =
            StartCall(callConfig, context).invoke()
    }
}
