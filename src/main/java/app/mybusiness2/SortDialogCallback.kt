/*
 * Handles the three buttons of the sort dialog that SortFilterClickListener builds, sharing state
 * only through fragment.sortHelper and fragment.sortOptionsView, which must be set before this
 * callback is attached. The positive button applies the selected type and updates the favorite
 * icon, the action button resets to sort type 0, and the negative button only dismisses.
 */
package app.mybusiness2

import android.util.Pair

import androidx.lifecycle.viewModelScope

import app.dialog.DialogHintCallback
import logging.LogHelper
import app.process3.SetSortTypeJob

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

import kotlinx.coroutines.launch

class SortDialogCallback(
    private val fragment: ProcessTabListFragment
) : DialogHintCallback {

    override fun onPositiveClick() {
        fragment.sortHelper?.dismiss()
        // When sortOptionsView is null, the dialog is still dismissed but no sort type is applied
        // or logged.
        fragment.sortOptionsView?.let { view ->
            val newSortType = view.selectedSortType
            val viewModel = fragment.mViewModel
            // The context is read on the click, before launching, so the coroutine in
            // viewModelScope holds no later call back into the fragment.
            val context = fragment.requireContext()
            viewModel.viewModelScope.launch {
                SetSortTypeJob(
                    context,
                    viewModel,
                    newSortType
                )
            }
            LogHelper.logValue(
                "Apply sort type = ",
                newSortType,
                STWLoggerHelper.LOGGER,
                Pair.create("ProcessTabListFragment", "onPositiveButtonClick"),
                "MY_BUSINESS"
            )
            // Only type 0 clears the icon; for example, type 2 passes true and type 0 passes
            // false.
            fragment.setFavoriteIcon(newSortType != 0)
        }
    }

    // Resets the sort type to the default one
    override fun onActionClick() {
        // Unlike the other two buttons, this path leaves the dialog open and refills the options
        // view in place.
        val viewModel = fragment.mViewModel
        val context = fragment.requireContext()
        viewModel.viewModelScope.launch {
            SetSortTypeJob(
                context,
                viewModel,
                0
            )
        }
        fragment.populateSortOptions()
    }

    override fun onNegativeClick() {
        fragment.sortHelper?.dismiss()
    }
}
