/*
 * Handles the debounced Start press on the video-conference screen. For a scheduled conference it
 * first checks that both a start date-time and a duration are present; for an immediate conference
 * it clears both. It then reads the title and description, derives an end timestamp from the start
 * time plus an "hours:minutes" duration, and either reports an error result through the activity's
 * link-result handler or launches VideoConferenceLinkCoroutine on the IO dispatcher in the view
 * model's scope.
 */
package app.callbacks

import android.graphics.Color
import android.util.Pair
import android.view.View
import androidx.lifecycle.viewModelScope
import text.StringFormatter
import app.pagetab.OnClickHandler
import app.util.CommonUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.ui.activity.VideoConferenceActivityKt
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StartConferenceClickListener(
    val activity: VideoConferenceActivityKt
) : OnClickHandler() {

    override fun onDebouncedClick(v: View) {

        STWLoggerHelper.LOGGER.i(
            Pair.create("VideoConferenceActivityKt", "initEvent"),
            "VIDEO_CONFERENCING",
            "Start button is pressed"
        )

        // A scheduled conference needs both a start date-time and a duration

        if (activity.mScheduleOptionRadioBtn.isChecked) {
            // Both flags are checked before returning, so a missing date and a missing duration
            // are both marked in the UI at once instead of only the first.
            var isStartDateTimeValid = true
            var isDurationValid = true

            if (activity.dateTimeView.value == null) {
                activity.binding.titleLayout.isErrorEnabled = true
                isStartDateTimeValid = false
            }
            if (activity.mDurationInput.text?.isEmpty() == true) {
                // A one-space message turns on the layout's error state without visible text,
                // while the label is coloured red as the visible cue.
                activity.mDurationTextInputLayout.error = " "
                activity.mDurationLabel.setTextColor(Color.parseColor("#FF0000"))
                isDurationValid = false
            }
            // The non-short-circuit or evaluates both flags. Any failed check stops the click
            // here, before the keyboard is hidden or any request is made.
            if (!isStartDateTimeValid or !isDurationValid) return
        }

        CommonUtil.hideKeyboard(activity)

        // In immediate mode the date, time and duration fields are cleared, so the start and end
        // timestamps computed below are null.
        if (!activity.mScheduleOptionRadioBtn.isChecked) {
            activity.dateTimeView.value = null
            activity.dateTimeView.selectedDate = null
            activity.dateTimeView.selectedTime = null
            activity.dateTimeView.mEditText.setText(activity.dateTimeView.context.getString(R.string.empty_string))
            activity.duration = null
            activity.mDurationInput.setText(activity.getString(R.string.empty_string))
        }
        // takeUnless gives null when StringFormatter reports a length of 0, and the elvis operator
        // then turns that into an empty string.
        val title            : String = activity.mTitleInput.text.toString().takeUnless { StringFormatter.length(it) == 0 } ?: ""
        val description: String = activity.mDescriptionInput.text.toString()
        var startDateTimeStamp: Long? = activity.dateTimeView.value
        // The end time is the start plus the duration's hours and minutes. For example, a start of
        // 10:00 and a duration "1:30" give 11:30 in epoch milliseconds. The result is null when
        // either duration or start is null, and the duration must contain a ":".
        var endDateTimeStamp: Long? = activity.duration?.let { durationString  ->
            val parsedTime = durationString.split(":").toTypedArray()
            startDateTimeStamp?.let {
                val dateFormat = Calendar.getInstance()
                dateFormat.timeInMillis = it
                dateFormat.add(Calendar.HOUR, parsedTime[0].toInt())
                dateFormat.add(Calendar.MINUTE, parsedTime[1].toInt())
                dateFormat.time.time
            }
        }

        with(activity.viewModel){

            val conversationId=activity.threadId
            val contactList= activity.contactList
            // The bound method reference is the single path by which both the early error result
            // and the coroutine's outcome reach the activity.
            val onLinkResult = activity::handleVideoConferenceLinkResult

            // The error is reported and the link request is not launched.
            if (conversationId.isNullOrEmpty() && contactList == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("VideoConferenceViewModel", "createAndSendVideoConferenceLink"),
                    "VIDEO_CONFERENCING",
                    "Conversation Id and contact List are Null"
                )
                onLinkResult(
                    ApiResult.Error<Nothing>(
                        MessagingError(
                            MessagingError.ErrorCode.INVALID_PARAMETER,
                            "Conversation Id and contact List are Null", null
                        )
                    )
                )
                return
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create("VideoConferenceViewModel", "createAndSendVideoConferenceLink"),
                "VIDEO_CONFERENCING",
                "contacts $contactList title = $title - description = $description - startDatetimeStamp = $startDateTimeStamp -endDateTimeStamp = $endDateTimeStamp"
            )

            // The link request runs on the IO dispatcher inside the view model's scope. this@with
            // passes the view model itself into the coroutine object.
            viewModelScope.launch(Dispatchers.IO) {
                app.contacts2.VideoConferenceLinkCoroutine(
                    conversationId,
                    activity,
                    title,
                    description,
                    startDateTimeStamp,
                    endDateTimeStamp,
                    this@with,
                    contactList as ArrayList<com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact>?,
                    onLinkResult).run()
            }
        }
    }


}
