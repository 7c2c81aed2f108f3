/*
 * Turns one callback into three behaviours, chosen by kind. Kinds 0 and 1 pass an Int to
 * VoipChannelListViewModel together with the shared call reference and context. Any other kind
 * reads the argument as the Boolean result of starting an outgoing call and logs it. For an
 * emergency call whose currentCallType is 4, it registers a session listener and then stops
 * belvivo detection. The Ref.ObjectRef is shared with the creator, so callRef.element is read when
 * invoke runs, not when the object is built.
 */
package com.dormeren.smartms.voip.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import obsavik.CallSessionListener
import kotlin.jvm.internal.Ref

class ChannelActionCallback(
    val callRef: Ref.ObjectRef<STWPTTCall?>,
    val context: Context,
    val kind: Int,
) : Function1<Any?, Any> {
    /**
     * p1 is cast without a check in each branch: it must be an Int for kinds 0 and 1 and a Boolean
     * otherwise, or a ClassCastException is thrown.
     */
    override fun invoke(p1: Any?): Any {
        return when (kind) {
            0 -> {
                VoipChannelListViewModel.onFirstAction(callRef, context, p1 as Int)
            }
            1 -> {
                VoipChannelListViewModel.onSecondAction(callRef, context, p1 as Int)
            }
            else -> {
                val success = p1 as Boolean
                if (success) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("BelvivoDetectionService", "startOutgoingCall"),
                        "SETTINGS|BELVIVO_DETECTION",
                        "The call was successfully launched"
                    )
                    val call = callRef.element
                    // A null element fails the safe call and skips the block. The later !! reads
                    // the ref again instead of using call.
                    if (call?.currentCallType == 4 && callRef.element!!.isEmergencyCall) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(
                                "BelvivoDetectionService",
                                "startEmergencyCall , onCompletion"
                            ),
                            "SETTINGS|BELVIVO_DETECTION",
                            "startEmergencyCall from belvivo detection  , sessionIdentifier =  ${callRef.element!!.sessionIdentifier}"
                        )
                        val sessionId = callRef.element!!.sessionIdentifier
                        // The session listener is registered before belvivo detection is
                        // stopped, using the same session identifier.
                        STWCallManager.getInstance()
                            .registerForSessionStateEvents(CallSessionListener(context, sessionId), sessionId)
                        STWBelvivoDetectionApi.stopBelvivoDetection(context)
                    }
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("BelvivoDetectionService", "startOutgoingCall"),
                        "SETTINGS|BELVIVO_DETECTION",
                        "The call was not launched"
                    )
                }
                // Only this branch returns Unit; kinds 0 and 1 return whatever the view model
                // function returns.
                Unit
            }
        }
    }
}
