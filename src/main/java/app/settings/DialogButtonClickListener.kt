/*
 * One click listener serves many dialogs. The constructor's kind picks the branch that runs, and
 * the clicked index i is read only by kind 3. Most branches log a fixed tag pair, close the
 * dialog, or do both. Kind 3 stores an inactivity duration, and kinds 13 and 18 log and then close
 * their dialog through a helper instead of through di. Any kind outside 0 to 18 falls back to
 * dismissing the dialog when one is given.
 */
package app.settings

import android.content.DialogInterface
import android.util.Pair
import alarm.audio.ValviRoHelper
import alarm.audio.ValviRoSnoozeController
import app.channel.ValviRoSettings2
import app.voip4.CloudStorageHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.util.MessageUtil

/**
 * kind is fixed when the listener is built, so an instance behaves the same on every click,
 * whichever button it is attached to.
 */
class DialogButtonClickListener(
    val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Kinds 0, 1, 2, 4, 8, 9 and 10 use di!!, so they throw NullPointerException when di is null.
     * Kind 12 and the else branch use a safe call and skip a null dialog.
     */
    override fun onClick(di: DialogInterface?, i: Int) {
        when (kind) {
            0 -> {
                di!!.dismiss()
            }
            // Kinds 1 and 2 log before dismissing, so the log entry is written even if the dismiss
            // call fails.
            1 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfAudioLatency"),
                        "SETTING",
                        " Cancel Button is pressed : "
                )
                di!!.dismiss()
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("SettingVoiceFragmentKt", "showDialogOfPttActionMode"),
                        "SETTING",
                        " Cancel Button is pressed : "
                )
                di!!.dismiss()
            }
            // This branch neither dismisses nor cancels the dialog. Example: with durations [(5,
            // a), (10, b)] and i = 1, it stores 10. With a non-empty list and i past its end,
            // list[i] throws IndexOutOfBoundsException.
            3 -> {
                // i indexes the inactivity durations, so the dialog must list them in the same
                // order. Each entry must be a Pair whose first value is an Int.
                val list = ValviRoSnoozeController.getInactivityDurations()
                // an empty option list selects -1
                ValviRoSettings2.setInactivityDuration(
                        if (list.isEmpty()) -1 else (list[i] as Pair<*, *>).first as Int
                )
            }
            4 -> {
                // cancel() rather than dismiss(), so any cancel listener set on the dialog also
                // runs before it closes.
                di!!.cancel()
            }
            // Kinds 5, 6, 7, 11, 14, 15 and 17 only write a log line and never call di, so closing
            // the dialog is left to it.
            5 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("ProcessListFragmentKt", "clickCancel"),
                        "MY_BUSINESS",
                        "Cancel Delete processes"
                )
            }
            6 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("ProcessTabListFragment", "clickCancel"),
                        "MY_BUSINESS",
                        "Cancel Delete processes"
                )
            }
            7 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("ProcessTabListFragment", "deleteProcess"),
                        "MY_BUSINESS_PROCESS",
                        "Delete Process : cancel button is pressed"
                )
            }
            8 -> {
                // The dismiss button of the message detail dialog (MessageDetailDialogKt's OK
                // button closes it the same way).
                di!!.dismiss()
            }
            9 -> {
                // A cancel button of MessageUtil's dialogs: it only closes the dialog (no handler stands there).
                di!!.dismiss()
            }
            10 -> {
                // The cancel button of the channel dialogs (as ChannelItemViewKt's stop-alert
                // confirmation): it only closes the dialog.
                di!!.dismiss()
            }
            11 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("InviteExternalUserActivity", "onExitClicked"),
                        "EXTERNAL_USER",
                        "cancel clicked"
                )
            }
            12 -> {
                // Unlike kind 0, a null dialog is skipped here instead of throwing.
                di?.run {
                    dismiss()
                }
            }
            13 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("ValviRoHelper", "startDialogValviRoCalibration"),
                        "APPLICATION",
                        "ok button is pressed"
                )
                // di is not touched; closing depends on ValviRoHelper holding the dialog it
                // opened.
                ValviRoHelper.dismissDradaVoDialog()
            }
            14 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("CreateMeetingRoomFragment", "deleteRoom"),
                    "VOIP",
                    "negative button is pressed "
                )
            }
            15 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("CreateMeetingRoomFragment", "showErrorDialog"),
                    "VOIP",
                    "positive button is pressed "
                )
            }
            // Kind 16 does nothing at all, not even the dismiss that the else branch performs.
            16 -> {}
            17 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("EditMeetingRoomFragment", "showErrorDialog"),
                    "VOIP",
                    "positive button is pressed "
                )
            }
            18 -> {
                STWLoggerHelper.LOGGER.i(
                        Pair.create("CloudStorageServiceHelper", "showDialogCloudStorageQuotaExceeded"),
                        "APPLICATION",
                        "OK button is pressed"
                )
                // As in kind 13, the helper closes its own stored dialog; di is ignored.
                CloudStorageHelper.dismissQuotaDialog()
            }
            else -> {
                // Reached for any kind not listed above, including negative values.
                di?.dismiss()
            }
        }
    }
}
