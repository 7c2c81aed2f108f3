/*
 * Handles clicks for a StartStopWidget, with kind choosing the action. Kind 0 handles the start
 * button and kind 1 the stop button. If the matching option date is null or empty, the owner's
 * start or stop handler runs. If a date is already set and the item allows reset, a confirm dialog
 * asks first, and a StartStopDialogClickListener of the same kind receives the confirmation. If a
 * date is set and reset is not allowed, the click does nothing. Every other kind opens the app
 * info dialog.
 */
package form.widget

import com.dormeren.smartms.R

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import dialogs.DialogHelper
import app.dispatch3.DialogClickListener2

class StartStopClickListener(
    private val owner: StartStopWidget,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val startStopItem = owner.item as StartStopItem

                // A missing option item or date item gives null, which is handled the same way as
                // an empty date.
                val startDate: String? = startStopItem.startOptionItem?.optionDateItem?.currentValue()

                if (startDate == null || startDate.isEmpty()) {
                    owner.onStartButtonClick(
                        startStopItem)
                } else if (startStopItem.isAllowReset) {
                    // For example, subType "startstop" with distance shown and duration hidden
                    // picks the distance message. Any other subType always gets the generic reset
                    // message.
                    val message: Int = if ("startstop" == startStopItem.subType) {
                        if (startStopItem.isShowDistanceEnabled && startStopItem.isShowDurationEnabled) R.string.startstop_reset_all_message
                        else if (startStopItem.isShowDistanceEnabled) R.string.startstop_reset_distance_message
                        else if (startStopItem.isShowDurationEnabled) R.string.startstop_reset_duration_message
                        else R.string.startstop_reset_message
                    } else R.string.startstop_reset_message
                    // Confirming goes to the kind 0 dialog listener. Cancel has no listener here.
                    val positiveListener = StartStopDialogClickListener(owner, 0)
                    DialogHelper.showConfirmDialog(
                        owner.context,
                        R.string.startstop_dialog_title, message, R.string.yes, R.string.btn_cancel, false, positiveListener, null)
                }
            }

            1 -> {
                val startStopItem = owner.item as StartStopItem

                val stopDate: String? = startStopItem.stopOptionItem?.optionDateItem?.currentValue()

                if (stopDate == null || stopDate.isEmpty()) {
                    owner.onStopButtonClick(
                        startStopItem)
                } else if (startStopItem.isAllowReset) {
                    val message: Int = if ("startstop" == startStopItem.subType) {
                        // The stop side has no duration-only message, so duration-only falls
                        // through to the generic stop message.
                        if (startStopItem.isShowDistanceEnabled && startStopItem.isShowDurationEnabled) R.string.startstop_reset_stop_all_message
                        else if (startStopItem.isShowDistanceEnabled) R.string.startstop_reset_stop_distance_message
                        else R.string.startstop_reset_stop_message
                    } else R.string.startstop_reset_stop_message
                    val positiveListener = StartStopDialogClickListener(owner, 1)
                    // Unlike the start branch, the stop dialog also gets a listener for the
                    // negative button.
                    val negativeListener = DialogClickListener2(12)


                    DialogHelper.showConfirmDialog(
                        owner.context,
                        R.string.startstop_dialog_title, message, R.string.yes, R.string.btn_cancel, false, positiveListener, negativeListener)
                }
            }

            // Kinds 2 and 3 and any other value all open the same app info dialog.
            2 -> {
                owner.showAppInfoDialog()
            }

            3 -> {
                owner.showAppInfoDialog()
            }

            else -> {
                owner.showAppInfoDialog()
            }
        }
    }
}
