/*
 * Runs one of five channel call actions, chosen by an integer type, as a no-argument function on a
 * channel call activity. Type 0 builds a list of allowed menu features from the view model's video
 * and reach-back flags. Types 1 and 2 open the regular or urgent request screen. Type 3 updates
 * the active call's parameters. Any other type tries to switch to direct mode.
 */
package app.ptt2

import app.eventqueue.AllowedFeatureHandler
import app.features.CallFeature
import dialogs.DialogHelper
import app.util.DialogActionListener
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi

class ChannelCallAction(val activity: ChannelCallActivity, val type: Int) : () -> Any {
    override fun invoke(): Any {
        // Only type 0 returns a feature list; the other branches return Unit, and any type outside
        // 0 to 3 falls through to direct mode.
        return when (type) {
            0 -> openReachMenu()
            1 -> openRegularReachRequest()
            2 -> openUrgentReachRequest()
            3 -> updateCallParameters()
            else -> switchToDirectMode()
        }
    }

    private fun openReachMenu(): Any {
        val options = listOf(
            CallFeature.CONTACT_DETAIL,
            CallFeature.BROADCAST_VIDEO,
            CallFeature.REACH_BACK_REQUEST,
            CallFeature.URGENT_REACH_BACK_REQUEST
        )
        val viewModel = activity.viewModel
        val videoAllowed = viewModel.isVideoAllowed.value
        // Video counts as enabled only when it is both switched on for the call and allowed.
        val videoEnabled = viewModel.isVideoCallEnabled.value && viewModel.isVideoAllowed.value
        val renvaVelAllowed = viewModel.isRenvaVelAllowed.value && viewModel.isChannelRenvaVelAllowed.value
        // This uses the same two flags as renvaVelAllowed, so the regular and urgent entries are
        // always allowed or refused together.
        val urgentRenvaVelAllowed = viewModel.isRenvaVelAllowed.value && viewModel.isChannelRenvaVelAllowed.value
        // The allowed entries, for CallClickListener mode 1's choice dialog; the flags not passed
        // are false (their features are not in options).
        return AllowedFeatureHandler.INSTANCE.calculateAllowedFeatureList(
            options,
            videoEnabled,
            false,
            false,
            false,
            false,
            videoAllowed,
            false,
            renvaVelAllowed,
            urgentRenvaVelAllowed,
            false
        )
    }

    private fun openRegularReachRequest() {
        activity.viewModel.openRenvaVelRequestActivity(activity, false)
    }

    private fun openUrgentReachRequest() {
        activity.viewModel.openRenvaVelRequestActivity(activity, true)
    }

    private fun updateCallParameters() {
        // With no active call the safe call skips the update and nothing happens.
        activity.viewModel.getActiveCall()?.updateCallParameter(false, false)
    }

    private fun switchToDirectMode() {
        val viewModel = activity.viewModel
        // When direct mode is unavailable, a confirm dialog is shown, handled by a
        // DialogActionListener with code 21, and activation is not attempted.
        if (!viewModel.isDirectModeAvailable.value) {
            DialogHelper.showConfirmDialog(
                activity,
                2132017529,
                2132017528,
                2132017766,
                2132017763,
                true,
                DialogActionListener(activity, 21),
                null
            )
        } else if (STWCallApi.activateDirectMode(false)) {
            // The screen closes only when activation returns true; on false it stays open.
            activity.finish()
        }
    }
}
