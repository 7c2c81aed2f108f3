/*
 * Suspends while collecting the view model's processFormStream into a RepeatSummaryCollector for
 * the activity.
 */
package app.processform

import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity

/** Start collecting processFormStateFlow into the RepeatSummaryCollector(activity). */
suspend fun collectSecondaryFlow(activity: ProcessOptionsActivity) {
    val vm = activity.mViewModel
    vm.processFormStream.collect(RepeatSummaryCollector(activity))
}
