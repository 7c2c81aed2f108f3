/*
 * Handles clicks on channel-call buttons in one of two ways. The constructor that built the
 * listener fixes the way: action-first gives mode 1, and view-first gives mode 0. Mode 0 asks for
 * confirmation before ending an emergency call, and mode 1 opens a choice dialog of call features.
 * The stored ChannelCallAction is used as a plain function: in mode 0 it runs later from a dialog
 * listener, and in mode 1 it runs at once and must return the allowed features. All texts and
 * buttons come from the call view's context.
 */
package call.channel.actions

import android.util.Pair
import android.view.View
import app.features.CallFeature
import app.ptt2.ChannelCallAction
import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.settings.DialogButtonClickListener
import app.util.CallbackDialogClickListener
import app.util.DialogClickListener3
import dialogs.DialogHelper

class CallClickListener: View.OnClickListener {

    val mode: Int
    val action: (() -> Any?)
    val callView: VoIPChannelCallView


    constructor(action: ChannelCallAction, callView: VoIPChannelCallView) {
        mode = 1
        this.action = action
        this.callView = callView
    }


    constructor(callView: VoIPChannelCallView, action: ChannelCallAction) {
        mode = 0
        this.callView = callView
        this.action = action
    }

    override fun onClick(v: View?) {
        with(callView) {
            when (mode) {
                0 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "VoIPChannelCallView",
                            "onEndEmergencyCall"
                        ), "CHANNEL_CALL", "end emergency call button clicked"
                    )
                    // The action is not called on the click; it is wrapped in a
                    // CallbackDialogClickListener, so it runs only if the dialog calls that
                    // listener, and DialogButtonClickListener(4) is passed as the other listener.
                    DialogHelper.showConfirmDialog(
                        context,
                        context.resources.getString(2132017197),
                        context.resources.getString(2132017196),
                        2132017766,
                        2132017763,
                        0,
                        false,
                        CallbackDialogClickListener(
                            4,
                            { action() }
                        ),
                        DialogButtonClickListener(4)
                    )
                }
                else -> {
                    // The action must return a List here; any other result makes this cast throw
                    // before any dialog opens.
                    val allowedFeatures = action.invoke() as List<CallFeature>
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "VoIPChannelCallView",
                            "handleMoreOptionButton"
                        ), "CHANNEL_CALL", "button is clicked "
                                + "allowedFeatures: $allowedFeatures"
                    )
                    // Labels are added in the same order as allowedFeatures, so label i matches
                    // feature i, and DialogClickListener3 receives both lists together.
                    val choicesCallFeature = ArrayList<String>()
                    for (callFeature in allowedFeatures) {
                        // the label is chosen by the feature's position in CallFeature
                        choicesCallFeature.add(
                            when (callFeature.ordinal) {
                                // Ordinals 1, 7 and 9 get their own labels, and every other
                                // ordinal, such as 0 or 3, shares the fallback label, so two
                                // features can show the same text.
                                1 -> context.getString(2132019335)
                                7 -> context.getString(2132017439)
                                9 -> context.getString(2132019284)
                                else -> context.getString(2132018729)
                            }
                        )
                    }
                    DialogHelper.showChoiceDialog(
                        context, context.getString(2132019405), choicesCallFeature,
                        DialogClickListener3(
                            choicesCallFeature,
                            allowedFeatures,
                            3,
                            callView
                        ),
                        null
                    )
                }
            }
        }
    }
}
