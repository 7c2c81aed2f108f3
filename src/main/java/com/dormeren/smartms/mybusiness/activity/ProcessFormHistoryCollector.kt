/*
 * Renders each HistoryUiState collected from a flow onto ProcessFormHistoryActivity. A loading
 * state shows a progress dialog. Any other state dismisses it, then either finishes the activity
 * when an error is present or fills the action bar, header rows and block list. The block list
 * comes from the activity's viewModel.processForm, not from the state, so that form must be set
 * before a non-loading state arrives for blocks to appear.
 */
package com.dormeren.smartms.mybusiness.activity

import adapter.BlockWidgetAdapter
import android.view.View
import app.process3.HistoryUiState
import app.dialog.ProgressDialogs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.Locale

class ProcessFormHistoryCollector(
    private val activity: ProcessFormHistoryActivity,
    scope: CoroutineScope
) : FlowCollector<HistoryUiState> {

    override suspend fun emit(state: HistoryUiState) {
        if (state.isLoading) {
            ProgressDialogs.show(activity, null, null, false)
        } else {
            ProgressDialogs.dismiss(activity)
            val error = state.error
            // An error that is null or "" counts as no error. A real error ends the activity, and
            // the return skips every view update below.
            if (!error.isNullOrEmpty()) {
                activity.finish()
                return
            }

            activity.supportActionBar?.title = state.title
            activity.supportActionBar?.subtitle = state.subTitle
            activity.binding.dateView.text = state.date

            val recipientNames = state.recipientNames
            // Only null hides the label and value together; an empty string still shows both rows
            // with blank text.
            if (recipientNames != null) {
                activity.binding.recipientsLabel.visibility = View.VISIBLE
                activity.binding.recipientNamesView.visibility = View.VISIBLE
                activity.binding.recipientNamesView.text = recipientNames
            } else {
                activity.binding.recipientsLabel.visibility = View.GONE
                activity.binding.recipientNamesView.visibility = View.GONE
            }

            activity.binding.processNameView.text = state.processName

            val scheduleInfo = state.scheduleInfo
            if (scheduleInfo != null) {
                activity.binding.scheduleLabel.visibility = View.VISIBLE
                activity.binding.scheduleInfoView.visibility = View.VISIBLE
                activity.binding.scheduleInfoView.text = scheduleInfo
            } else {
                activity.binding.scheduleLabel.visibility = View.GONE
                activity.binding.scheduleInfoView.visibility = View.GONE
            }

            val processForm = activity.viewModel.processForm
            // With no form, mAdapter is not replaced, so the adapter attached below is whatever
            // the activity already held, possibly null.
            if (processForm != null) {
                val blocks = processForm.blocks
                val processUUID = activity.viewModel.processUUID
                activity.mAdapter = BlockWidgetAdapter(
                    activity,
                    activity,
                    blocks,
                    processUUID,
                    processForm.gridColumns,
                    null,
                    null
                )
            }

            // A new layout manager is set on every non-loading emission, so each state rebuilds
            // the list layout.
            activity.binding.recyclerView.layoutManager = ProcessFormActivity.BottomOffsetLayoutManager()
            activity.binding.recyclerView.adapter = activity.mAdapter

            // Section titles follow block order, upper-cased in the default locale; a missing form
            // or block list gives an empty section list.
            val sectionList = activity.viewModel.processForm?.blocks?.map {
                it.label.uppercase(Locale.getDefault())
            }.orEmpty()

            activity.binding.sectionsView.setSectionList(sectionList)
            activity.binding.sectionsView.setOnSwitchListener(activity.historyModeListener)
            // Asks the activity to rebuild its options menu so it reflects the state just applied.
            activity.invalidateOptionsMenu()
        }
    }
}
