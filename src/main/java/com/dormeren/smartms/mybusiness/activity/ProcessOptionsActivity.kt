/*
 * Shows and edits the options of one process, all held in a ProcessFormViewModel that lives as
 * long as this activity. onCreate builds the screen and launches four lifecycle-bound starters. It
 * then gives the date pickers start times worked out from the current clock, and copies the intent
 * extras into the view model's state flows. Last, it loads the stored options in the view model's
 * scope. Each stop launches saveProcessOptions, and every finish returns RESULT_OK. The view model
 * and binding are lateinit, so both must be set here before any starter or picker uses them.
 */
package com.dormeren.smartms.mybusiness.activity

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.processform.ProcessOptionsFlowStarter
import app.processform.ProcessOptionsStartedJob
import app.processform.ProcessOptionsStateStarter
import app.processform.SpinnerItemSelectedListener
import app.processform.collectWhenStarted
import androidx.lifecycle.viewModelScope
import app.callbacks.BackPressedHandler
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.BaseSecurityActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import databinding.ProcessBinding
import kotlinx.coroutines.launch
import logging.LogHelper
import app.process3.loadProcessOptions
import app.process3.ProcessFormViewModel
import app.process3.PriorityUiState
import app.process3.DueDateUiState
import app.process3.RepeatUIState
import app.process3.saveProcessOptions
import app.res.DrawableLoader
import java.util.Calendar

class ProcessOptionsActivity : BaseSecurityActivity() {
    lateinit var mViewModel: ProcessFormViewModel
    lateinit var mBinding: ProcessBinding
    val lifecycleHelper = BackPressedHandler(this, 7)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ProcessBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mViewModel = ViewModelProvider(this)[ProcessFormViewModel::class.java]
        // Each starter runs in its own coroutine, so one suspended collector does not hold up the
        // others, and lifecycleScope cancels all four when the activity is destroyed.
        lifecycleScope.launch { ProcessOptionsFlowStarter(this@ProcessOptionsActivity).start() }
        lifecycleScope.launch { ProcessOptionsStateStarter(this@ProcessOptionsActivity).start() }
        lifecycleScope.launch { collectWhenStarted(this@ProcessOptionsActivity) }
        lifecycleScope.launch { ProcessOptionsStartedJob(this@ProcessOptionsActivity).start() }
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.options)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(DrawableLoader.getDrawable(this, R.drawable.demo))
        }

        // Both spinners share one listener type and differ only in the second argument, 0 or 1.
        mBinding.pickRepetitionType.onItemSelectedListener = SpinnerItemSelectedListener(this, 0)
        mBinding.processRepeatSpinner.onItemSelectedListener = SpinnerItemSelectedListener(this, 1)
        mBinding.pickExpirationDate.setActivity(this)
        // Today at 15:00, with the current seconds and milliseconds kept, is the earliest start
        // the expiration picker offers.
        val minimumExpirationDate = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 15)
            set(Calendar.MINUTE, 0)
        }

        // If it is now 16:20, the start becomes 17:20. If it is now 10:05, the start becomes today
        // at 15:00.
        Calendar.getInstance().apply {
            if (after(minimumExpirationDate)) {
                add(Calendar.HOUR_OF_DAY, 1)
            } else {
                timeInMillis = minimumExpirationDate.timeInMillis
            }
        }.also { mBinding.pickExpirationDate.setStartCalendar(it) }

        mBinding.pickExpirationDate.setPickOnlyHour(true)

        // The process expiration starts one hour after now, or one hour after the chosen
        // expiration when its toggle is checked. For example, 15:00 gives 16:00. This runs once in
        // onCreate, so later changes to the other picker do not move it.
        with(mBinding.pickProcessExpirationDate) {
            setActivity(this@ProcessOptionsActivity)
            Calendar.getInstance().apply {
                if (mBinding.pickExpirationDate.isToggleChecked)
                    timeInMillis = mBinding.pickExpirationDate.selectedCalendar.timeInMillis
                add(Calendar.HOUR_OF_DAY, 1)
            }.also { setStartCalendar(it) }
        }

        with(mBinding.pickRepeatDate) {
            setActivity(this@ProcessOptionsActivity)
            Calendar.getInstance().apply {
                if (mBinding.pickExpirationDate.isToggleChecked)
                    timeInMillis = mBinding.pickExpirationDate.selectedCalendar.timeInMillis
                // Inside this apply, setPickOnlyDate resolves to pickRepeatDate while add and this
                // refer to the Calendar. Any position outside 0 to 3 adds nothing and leaves the
                // pick mode unchanged.
                when (mBinding.pickRepetitionType.selectedItemPosition) {
                    0 -> {
                        setPickOnlyDate(false)
                        add(Calendar.HOUR_OF_DAY, 1)
                    }

                    1 -> {
                        setPickOnlyDate(true)
                        add(Calendar.DAY_OF_MONTH, 1)
                    }

                    2 -> {
                        setPickOnlyDate(true)
                        // Adding one WEEK_OF_MONTH moves the calendar forward seven days.
                        add(Calendar.WEEK_OF_MONTH, 1)
                    }

                    3 -> {
                        setPickOnlyDate(true)
                        add(Calendar.MONTH, 1)
                    }
                }
                setStartCalendar(this)
            }
        }

        // Despite its name, extras holds the launching Intent itself.
        val extras = intent
        if (extras != null) {
            val showRepeat = extras.getBooleanExtra("repeat_allowed", true)
            val priorityId = extras.getIntExtra("process_priority", 0)
            val isMandatory = extras.getBooleanExtra("due_date_mandatory", false)
            val timeFrame = extras.getIntExtra("due_date_timeframe", -1)
            // Only the priority id comes from the intent, and it defaults to 0. The current
            // priority and isPriorityUsed are kept.
            mViewModel.filterSortFlow.value =
                mViewModel.filterSortFlow.value.let { PriorityUiState(priorityId, it.priority, it.isPriorityUsed) }
            // isMandatory fills two fields. A missing timeframe gives -1. The existing timestamp,
            // start time and end time are kept.
            mViewModel.syncStateFlow.value =
                mViewModel.syncStateFlow.value.let {
                    DueDateUiState(isMandatory, timeFrame, isMandatory, it.timestamp, it.startTime, it.endTime)
                }

            // copy changes only isAllowed, so repeat stays allowed unless the extra says false.
            mViewModel.emailToCaseFlow.value =
                mViewModel.emailToCaseFlow.value.copy(isAllowed = showRepeat)
            // processUuid stays null when the extra is missing. The name falls back to an empty
            // string instead.
            mViewModel.processUuid = extras.getStringExtra("process_uuid")
            mViewModel.searchQuery = extras.getStringExtra("process_name").orEmpty()
            LogHelper.logValue(
                "processUUID = ", mViewModel.processUuid, STWLoggerHelper.LOGGER,
                Pair.create("ProcessOptionsViewModel", "initResolver"), "MY_BUSINESS"
            )
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessOptionsViewModel", "initResolver"), "MY_BUSINESS",
                "Intent is null"
            )
        }

        // The loaded priority and repeat days land in filterSortFlow / emailToCaseFlow, which the
        // started collectors (ProcessOptionsBinder kind 1, RepeatSummaryCollector) draw, so the two
        // callbacks have nothing left to do.
        mViewModel.viewModelScope.launch {
            // This runs in viewModelScope rather than lifecycleScope, so a configuration change
            // does not cancel the load.
            loadProcessOptions(mViewModel, this@ProcessOptionsActivity, {}, {})
        }
    }


    override fun sidePaddingViews(): List<ViewGroup> =
        listOf(mBinding.toolbar, mBinding.processOptionsScrollView)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go back
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A save is launched every time the activity stops, including when the user only moves it to
     * the background, and not just when the activity finishes.
     */
    override fun onStop() {
        super.onStop()
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessOptionsActivity", "onClickSaveProcess"), "MY_BUSINESS",
            "Save button clicked"
        )
        mViewModel.viewModelScope.launch { saveProcessOptions(mViewModel, this@ProcessOptionsActivity) }
    }

    /**
     * The launching intent, or a new one, goes back with its own extras plus is_save_action set to
     * true. setResult has to come before super.finish, or the caller would not receive the result.
     * Back and Up both end here with RESULT_OK.
     */
    override fun finish() {
        (intent ?: Intent()).apply {
            putExtra("is_save_action", true)
        }.also { setResult(RESULT_OK, it) }
        super.finish()
    }


    /**
     * Frequency 3 selects position 2, and both 0 and 1 select position 0. setSelection is called
     * only when the position differs from the current one.
     */
    fun syncSpinnerSelection(uiState: RepeatUIState) {
        val repeatType = uiState.frequency
        // Spinner entries start at repeat type 1; type 0 falls back to the first entry
        val position = if (repeatType == 0) 0 else repeatType - 1
        if (mBinding.processRepeatSpinner.selectedItemPosition != position) {
            mBinding.processRepeatSpinner.setSelection(position)
        }
    }
}
