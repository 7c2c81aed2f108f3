/*
 * Sets up the process options screen: window, toolbar and insets, the due date picker's allowed
 * range, and listeners that forward each control's changes through numbered ProcessOptionsCallback
 * and SpinnerItemSelectedListener instances. State then flows back from the view model through
 * collectors launched in the activity's lifecycleScope, one each for priority, schedule date, due
 * date and the repeat section. The repeat controls get their listeners only after the form stream
 * first reports isAllowed.
 */
package app.processform

import androidx.lifecycle.lifecycleScope
import app.callbacks.SwitchCheckedListener
import lifecycle.collectLifecycleFlow as collectOnLifecycle
import app.ui.ActivityHelper
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Calendar

fun ProcessOptionsActivity.ProcessOptionsInitializer() {
    ActivityHelper.setUpWindow(this)
    ActivityHelper.setUpToolbar(this)
    ActivityHelper.setUpInsets(this)
    supportActionBar?.title = mViewModel.title
    // Read once from the current value, so the required flag and both picker bounds reflect the
    // state at setup only.
    val isDueDateRequired = mViewModel.syncStateStream.value.isRequired
    mBinding.dueDatePicker.setIsRequired(isDueDateRequired)
    if (isDueDateRequired) {
        // latest due date: the allowed number of days after the scheduled date (or now)
        val endCalendar = Calendar.getInstance()
        if (mViewModel.timestampStream.value.isEnabled) {
            endCalendar.timeInMillis = mViewModel.timestampStream.value.timeInMillis
        }
        // For example, a scheduled date of the 10th with maxDays 7 gives a latest due date of the
        // 17th at the same time of day.
        endCalendar.add(Calendar.DAY_OF_YEAR, mViewModel.syncStateStream.value.maxDays)
        mBinding.dueDatePicker.setEndCalendar(endCalendar)
    }
    // earliest due date: one hour after the scheduled date (or now)
    val startCalendar = Calendar.getInstance()
    if (mViewModel.timestampStream.value.isEnabled) {
        startCalendar.timeInMillis = mViewModel.timestampStream.value.timeInMillis
    }
    startCalendar.add(Calendar.HOUR_OF_DAY, 1)
    mBinding.dueDatePicker.setStartCalendar(startCalendar)
    onBackPressedDispatcher.addCallback(this, lifecycleHelper)
    mBinding.priorityView.setOnEnableListener(ProcessOptionsCallback(this, 1))
    mBinding.priorityView.setOnPriorityChangeListener(ProcessOptionsCallback(this, 2))
    // The mapped flow starts as false, so RepeatSectionUpdater first sees the section as not
    // allowed until the form stream emits.
    collectOnLifecycle(
        mViewModel.processFormStream.map { it.isAllowed }
            .stateIn(lifecycleScope, SharingStarted.WhileSubscribed(), false)
    ) { isAllowed -> RepeatSectionUpdater(isAllowed) }
    lifecycleScope.launch { PriorityStateCollector() }
    mBinding.scheduleDatePicker.setOnEnableDateListener(ProcessOptionsCallback(this, 3))
    mBinding.scheduleDatePicker.setOnDateChangeListener(ProcessOptionsCallback(this, 4))
    lifecycleScope.launch { ScheduleDateCollector() }
    mBinding.dueDatePicker.setOnEnableDateListener(ProcessOptionsCallback(this, 5))
    mBinding.dueDatePicker.setOnDateChangeListener(ProcessOptionsCallback(this, 6))
    lifecycleScope.launch { DueDateCollector() }
    // The repeat listeners are attached once the form stream first reports this as true, whether
    // at setup or later.
    lifecycleScope.launch {
        // Suspends until a matching emission; if none comes, the repeat listeners are never set
        // and the coroutine ends with the lifecycle.
        mViewModel.processFormStream.first { it.isAllowed }
        mBinding.repeatSwitch.setOnCheckedChangeListener(SwitchCheckedListener(this@ProcessOptionsInitializer, 3))
        mBinding.repeatTypeSpinner.onItemSelectedListener =  SpinnerItemSelectedListener(this@ProcessOptionsInitializer, 0)
        mBinding.repeatIntervalSpinner.onItemSelectedListener =  SpinnerItemSelectedListener(this@ProcessOptionsInitializer, 1)
        mBinding.repeatDaysView.setIitemSelected(ProcessOptionsCallback(this@ProcessOptionsInitializer, 7))
        mBinding.repeatEndDatePicker.setOnDateChangeListener(ProcessOptionsCallback(this@ProcessOptionsInitializer, 0))
        lifecycleScope.launch { RepeatStateCollector() }
    }
}

fun ProcessOptionsActivity.ProcessOptionsCloser() {
    finish()
}
