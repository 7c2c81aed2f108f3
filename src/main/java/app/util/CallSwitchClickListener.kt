/*
 * Handles the choice between keeping or ending the current VoIP call when a new outgoing call is
 * placed. Option 0 puts currentCall on hold, and option 1 stops it through STWCallManager. Either
 * option then opens the private conversation screen when targetId is set, or else starts the
 * outgoing call to participants through CallLauncher. After every click, whichever option was
 * chosen, an AppEvent with code 2095 and the conversation's thread id is posted on the event bus.
 */
package app.util

import android.content.Context
import android.content.DialogInterface
import android.util.Pair
import callbacks.OutgoingCallCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import events.AppEvent
import app.eventbus.MessageEventBusService as EventDispatcher

class CallSwitchClickListener(val currentCall: STWVCall, val context: Context,
    participants: ArrayList<*>, successCallback: OutgoingCallCallback, val withVideo: Boolean
) : DialogInterface.OnClickListener {

    val targetId: String? = null

    val skipHold: Boolean = false

    /**
     * Held as a List, but cast back to ArrayList when the call is launched. The cast holds because
     * the constructor takes an ArrayList.
     */
    val participants: List<*> = participants

    val conversation: STWConversation? = null

    /**
     * Stored under the Function1 type and cast back to OutgoingCallCallback at launch. This works
     * because it is the same object passed to the constructor.
     */
    val successCallback: Function1<*, *> = successCallback

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoipCallUtilKt", "showPopPutOnHoldOrEndCall"),
                    "VOIP|WAITING_CALL",
                    " set current session as onHold and start outgoing call"
                )
                currentCall.putOnHold()
                // A non-empty targetId takes priority over both launch variants and opens the
                // conversation screen without starting a call.
                if (!StringUtils.isEmpty(targetId)) {
                    PrivateConversationActivity.start(
                        context
                    )
                } else if (skipHold) {
                    CallLauncher.startOutgoingCall(
                        context,
                        participants as ArrayList<*>,
                        false,
                        true,
                        false,
                        successCallback as OutgoingCallCallback
                    )
                } else {
                    CallLauncher.startOutgoingCall(
                        context,
                        participants as ArrayList<*>,
                        false,
                        withVideo,
                        false,
                        successCallback as OutgoingCallCallback
                    )
                }
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("VoipCallUtilKt", "showPopPutOnHoldOrEndCall"),
                    "VOIP|WAITING_CALL",
                    " end current session  start outgoing call"
                )
                // Here the current call is stopped instead of held. The same three-way choice as
                // in option 0 follows.
                STWCallManager.getInstance().stopCall(context, currentCall)
                if (!StringUtils.isEmpty(targetId)) {
                    PrivateConversationActivity.start(
                        context
                    )
                } else if (skipHold) {
                    CallLauncher.startOutgoingCall(
                        context,
                        participants as ArrayList<*>,
                        false,
                        true,
                        false,
                        successCallback as OutgoingCallCallback
                    )
                } else {
                    CallLauncher.startOutgoingCall(
                        context,
                        participants as ArrayList<*>,
                        false,
                        withVideo,
                        false,
                        successCallback as OutgoingCallCallback
                    )
                }
            }
            else -> {
            }
        }
        // Runs after any which value, including values that matched no branch. threadId is null
        // when conversation is null.
        EventDispatcher.getInstance().post(AppEvent(2095, conversation?.threadId))
    }
}
