/*
 * Handles clicks on the meeting-room sharing screen with one listener class whose integer kind
 * picks the action: 0 opens a quarter-hour duration picker, 1 goes back, and any other value
 * validates the form and shares the selected room. State is read from the fragment's view model
 * flows at click time, not observed. The picker hands its result to ShareRoomTimeSetListener,
 * which writes the period back into the view model. Sharing branches on the selected share option
 * to contacts, a conversation picker or mail, and mail closes the screen through
 * ShareRoomCloseAction.
 */
package app.meetingroom

import android.content.Intent
import android.graphics.Color
import android.util.Pair
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.messaging.activity.SelectedConversationActivity
import com.dormeren.smartms.ui.view.CustomDateTimeView
import com.dormeren.smartms.ui.view.MinuteIntervalTimePickerDialog
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.calls.ContactCallStarter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * kind is fixed at construction, so each clickable view needs its own instance carrying the
 * matching value.
 */
class ShareRoomClickListener(
    private val fragment: ShareMeetingRoomFragment,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ShareMeetingRoomFragment", "showDurationPicker"),
                    "VOIP",
                    "period selector is clicked"
                )
                val calendar = Calendar.getInstance()
                // Read once from the current state; the code below assumes an "hh:mm" string with
                // the minutes in the second part after splitting on ":".
                val status: String? = (fragment.viewModel.searchStateFlow.value).selectedPeriod
                // the picker works with quarter-hour steps; fall back to one hour when nothing can be set
                status?.let {
                    val parts = it.split(":")
                    // Minutes become a quarter index stored in the minute field, for example
                    // "02:45" gives 45 / 15 = 3 and text "02:3", parsed as 02:03; minutes between
                    // quarters are truncated, so "02:50" also gives 3.
                    val quarter = (parts[1].toInt() / 15)
                    val periodText = "${parts[0]}:$quarter"
                    SimpleDateFormat("hh:mm", Locale.ENGLISH).parse(periodText)?.let { date -> calendar.time = date }
                } ?: SimpleDateFormat("hh:mm", Locale.ENGLISH).parse("01:00")
                    ?.let { calendar.time = it }
                // calendar[11] and calendar[12] are Calendar.HOUR_OF_DAY and Calendar.MINUTE, so
                // the dialog opens at the parsed hour and quarter index, or at hour 1 and index 0
                // for the 01:00 fallback.
                val timePickerDialog: MinuteIntervalTimePickerDialog = MinuteIntervalTimePickerDialog(
                    fragment.requireContext(),
                    ShareRoomTimeSetListener(fragment),
                    calendar[11], calendar[12]
                )
                timePickerDialog.show()
            }

            1 -> {
                val activity: FragmentActivity = fragment.requireActivity()
                // Goes through the activity's back dispatcher, so any registered back callbacks
                // run before the default back behaviour.
                activity.onBackPressedDispatcher.onBackPressed()
            }

            else -> {
                // Date and period are required only for a calendar invite; both checks run before
                // the early return, so every missing field is flagged in a single click.
                if ((fragment.viewModel.searchStateFlow.value).calendarInvite) {
                    if ((fragment.viewModel.searchStateFlow.value).selectedPeriod == null) {
                        // Each binding access is null-checked on its own, so a destroyed view just
                        // skips that highlight; the single-space error puts the layout into its
                        // error state without readable text, and ShareRoomTimeSetListener clears
                        // it again.
                        val viewBinding = fragment.binding
                        if (viewBinding != null) {
                            (viewBinding.inputLayout as TextInputLayout?)?.error =
                                " "
                        }
                        val viewBinding2 = fragment.binding
                        if (viewBinding2 != null) {
                            (viewBinding2.errorText as CustomFontTextView?)
                                ?.setTextColor(Color.parseColor("#FF0000"))
                        }
                    }
                    if ((fragment.viewModel.searchStateFlow.value).selectedDate == null) {
                        val viewBinding3 = fragment.binding
                        if (viewBinding3 != null) {
                            (viewBinding3.dateTimeView as CustomDateTimeView?)
                                ?.setErrorEnabled(true)
                        }
                    }
                    // Leaves without sharing if either value is still missing.
                    if (((fragment.viewModel.searchStateFlow.value).selectedDate == null) || ((fragment.viewModel.searchStateFlow.value).selectedPeriod == null)) {
                        return
                    }
                }
                // Dispatches on the share option's ordinal; any ordinal above 2 throws
                // NoWhenBranchMatchedException.
                when ((fragment.viewModel.searchStateFlow.value).selectedShareOption.ordinal) {
                    0 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ShareMeetingRoomFragment", "initEvents"),
                            "VOIP",
                            "contact checked"
                        )
                        val selectedRoom: STWMeetingRoom? =
                            (fragment.viewModel.roomsFlow.value).meetingRoom
                        // Without a selected room the contacts branch does nothing and shows no
                        // error.
                        if (selectedRoom != null) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("ShareMeetingRoomFragment", "shareByContacts"),
                                "VOIP",
                                "start voip search activity to select recipients"
                            )
                            // Opens recipient selection; the result goes to
                            // ShareRoomContactsCallback, which is given this fragment and the room
                            // captured here.
                            ContactCallStarter.startCall(
                                fragment.requireContext(),
                                null,
                                fragment,
                                13,
                                ArrayList(),
                                false,
                                null,
                                null,
                                true,
                                2304,
                                false,
                                ShareRoomContactsCallback(fragment, selectedRoom),
                            )
                        }
                    }

                    1 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ShareMeetingRoomFragment", "initEvents"),
                            "VOIP",
                            "conversation checked"
                        )
                        // The picked conversation comes back through the fragment's shareLauncher
                        // result handling, not in this listener.
                        val intent = Intent(fragment.activity, SelectedConversationActivity::class.java)
                        fragment.shareLauncher.launch(intent)
                    }

                    2 -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("ShareMeetingRoomFragment", "initEvents"),
                            "VOIP",
                            "mail checked"
                        )
                        val room = fragment.viewModel.roomsFlow.value.meetingRoom
                        room?.let {
                            // Mail sharing needs both a room and an attached context; the
                            // ShareRoomCloseAction passed in uses kind 2, which navigates up.
                            fragment.context?.let { context ->
                                fragment.viewModel.shareByMail(it, context, ShareRoomCloseAction(fragment, 2))
                            }
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
