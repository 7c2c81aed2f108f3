/*
 * Shows a form for setting up a video conference: a title capped at 50 characters, a description
 * capped at 200, a schedule-later option, a date-time view and a duration picked in 15-minute
 * steps. onCreate inflates the binding, reads the thread id, contact list and optional title from
 * the intent extras, caches the views in lateinit fields and attaches the listener objects. The
 * duration travels as an "HH:mm" string. showDurationPicker turns it into an hour and a step index
 * for MinuteIntervalTimePickerDialog, and onTimeSet turns the picked values back into the string.
 * The start button's request ends in handleVideoConferenceLinkResult, which closes the screen or
 * shows an error toast.
 */
package com.dormeren.smartms.ui.activity

import app.callbacks.CharacterCountWatcher
import app.callbacks.CheckedChangeDispatcher
import app.callbacks.StartConferenceClickListener
import app.callbacks.ToolbarClickListener
import app.contacts2.ContactListAdapter
import app.databinding.SettingsFormBindingBase
import events.MainEvent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TimePicker
import android.widget.Toast
import android.app.TimePickerDialog
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.CustomAppCompatEditText
import com.dormeren.smartms.ui.view.CustomDateTimeView
import com.dormeren.smartms.ui.view.MinuteIntervalTimePickerDialog
import com.dormeren.smartms.ui.view.customfont.CustomFontEditText
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class VideoConferenceActivityKt :
    BaseActivity(),
    TimePickerDialog.OnTimeSetListener {
    /**
     * Assigned in onCreate, and every view field below is read from it there, so none of them may
     * be touched before onCreate has run.
     */
    lateinit var mBinding: SettingsFormBindingBase
    /**
     * Obtained from ViewModelProvider scoped to this activity, so the same instance survives
     * configuration changes.
     */
    lateinit var viewModel: ContactListAdapter
    lateinit var mScheduleOptionRadioBtn: RadioButton
    lateinit var mTitleInput: CustomFontEditText
    lateinit var mDescriptionInput: CustomFontEditText
    lateinit var mTitleCount: CustomFontTextView
    lateinit var mDescriptionCount: CustomFontTextView
    lateinit var dateTimeView: CustomDateTimeView
    lateinit var mDurationLabel: CustomFontTextView
    lateinit var mDurationInput: CustomAppCompatEditText
    lateinit var layoutContainer: LinearLayout
    lateinit var mDurationTextInputLayout: TextInputLayout
    lateinit var submitButton: Button

    /**
     * Read from the extras in onCreate; it stays null when the activity starts without extras.
     */
    var threadId: String? = null
    /**
     * Read from the extras in onCreate as a parcelable list; it stays null without extras.
     */
    var contactList: ArrayList<*>? = null
    /**
     * Chosen duration as a zero-padded "HH:mm" string with minutes a multiple of 15; it is null
     * until a pick is made, and again after an "00:00" pick is rejected.
     */
    var duration: String? = null

    val binding: SettingsFormBindingBase
        get() = mBinding

    /**
     * Clears the duration field's error and sets its label back to black; showDurationPicker calls
     * it before each picker opens.
     */
    fun resetDurationError() {
        mDurationTextInputLayout.error = null
        mDurationLabel.setTextColor(Color.parseColor("#000000"))
    }

    fun showDurationPicker() {
        resetDurationError()
        val cal = Calendar.getInstance()
        duration?.let { value ->
            // The stored minutes are multiples of 15; the picker expects the step index
            val calData = value.split(":")[1].toInt() / 15
            // Example: "01:30" gives step index 30 / 15 = 2 and the string "01:2", which parses to
            // 1:02, so the picker opens at hour 1, step 2.
            val hDate = duration?.split(":")?.get(0) + ":" + calData
            val date: Date? = SimpleDateFormat("hh:mm", Locale.ENGLISH).parse(hDate)
            date?.let { cal.time = date }
        } ?: run {
            val date: Date? = SimpleDateFormat("hh:mm", Locale.ENGLISH).parse("01:00")
            date?.let { cal.time = date }
        }
        // The activity itself is the OnTimeSetListener, so the picked values come back through
        // onTimeSet.
        MinuteIntervalTimePickerDialog(
            this, this, cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE)
        ).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = SettingsFormBindingBase.inflate(layoutInflater)
        viewModel = ViewModelProvider(this)[ContactListAdapter::class.java]
        setContentView(binding.root)
        setSupportActionBar(binding.scheduleMeetingToolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        supportActionBar?.show()
        supportActionBar?.title = getString(R.string.video_conference)

        // Without extras, threadId, contactList and the title counter are left untouched and only
        // a warning is logged.
        val extras = intent?.extras
        if (extras != null) {
            threadId = extras.getString("extra_thread_id")
            contactList = intent?.extras?.getParcelableArrayList<Parcelable>("extra_contact_list")
            val title = extras.getString("video_conference_title")
            var value = "0/50"
            if (title != null) {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initResolver"), "VIDEO_CONFERENCING", "title: $title")
                // The title is cut to 50 characters to match the counter limit, so a 60-character
                // title fills the field with its first 50 and shows "50/50".
                value = "${title.take(50).length}/50"
                binding.scheduleMeetingTitleTextInputEditText.setText(title.take(50))
            }
            binding.subjectCountTextView.text = value
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "initResolver"), "VIDEO_CONFERENCING", "bundle is null")
        }

        // The views are cached in fields once the binding exists, and the listeners attached below
        // work on these fields.
        mScheduleOptionRadioBtn = binding.radioScheduleLater
        mTitleInput = binding.scheduleMeetingTitleTextInputEditText
        mDescriptionInput = binding.scheduleMeetingDescriptionEditText
        mTitleCount = binding.subjectCountTextView
        mDescriptionCount = binding.descriptionCountTextView
        dateTimeView = binding.customDateTimeView
        mDurationInput = binding.duration
        mDurationLabel = binding.durationLabel
        layoutContainer = binding.dateTimeContainer
        mDurationTextInputLayout = binding.durationLayout
        submitButton = binding.startConferenceButton

        mDescriptionCount.text = "0/200"

        // ToolbarClickListener serves both the toolbar navigation and the duration field, told
        // apart by its second argument.
        binding.scheduleMeetingToolBar.setNavigationOnClickListener(ToolbarClickListener(this, 0))
        mScheduleOptionRadioBtn.setOnCheckedChangeListener(CheckedChangeDispatcher(this, 1))
        // Each CharacterCountWatcher updates its own counter view against its limit: 50 for the
        // title, 200 for the description.
        mTitleInput.let { mTitleInput.addTextChangedListener(CharacterCountWatcher(mTitleCount, 50)) }
        mDescriptionInput.addTextChangedListener(CharacterCountWatcher(mDescriptionCount, 200))
        mDurationInput.setOnClickListener(ToolbarClickListener(this, 1))
        binding.startConferenceButton.setOnClickListener(StartConferenceClickListener(this))
    }

    /**
     * Receives the hour and the step index; for example, hour 1 with step 3 becomes "01:45".
     */
    override fun onTimeSet(view: TimePicker?, _hour: Int, _min: Int) {
        // The picker works in 15-minute steps
        duration = String.format(Locale.US, "%02d:%02d", _hour, _min * 15)
        // An all-zero pick counts as no duration: it is cleared, the picker reopens at the
        // one-hour default, and the field below is then given null text.
        if (duration!!.startsWith("00:00")) {
            duration = null
            showDurationPicker()
        }
        binding.duration.setText(duration)
    }

    /**
     * Result of the video-conference link request started by the start button
     * (StartConferenceClickListener, through app.contacts2.VideoConferenceLinkCoroutine, which has
     * already opened the conversation and calls this on the main thread): once the link is sent the
     * screen closes; on an error it stays open, so the user can try again, and says so.
     */
    fun handleVideoConferenceLinkResult(result: ApiResult<*>) {
        when (result) {
            is ApiResult.Success -> {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handleVideoConferenceLinkResult"), "VIDEO_CONFERENCING", "video conference link sent")
                finish()
            }

            is ApiResult.Error -> {
                STWLoggerHelper.LOGGER.w(Pair.create(TAG, "handleVideoConferenceLinkResult"), "VIDEO_CONFERENCING", "video conference link not sent: ${result.error}")
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Main events are ignored on this screen.
     */
    override fun onMainEventReceived(mainEvent: MainEvent) {}

    /**
     * The toolbar and the form container are handed to BaseActivity as the views that take side
     * padding.
     */
    override fun sidePaddingViews(): List<View> =
        listOf(binding.scheduleMeetingToolBar, binding.scheduleMeetingConstraint)

    override fun getActivityType(): Int {
        return 79
    }

    companion object {
        private const val TAG = "VideoConferenceActivityKt"
    }
}
