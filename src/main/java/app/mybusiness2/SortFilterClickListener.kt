/*
 * One listener class serves several buttons, and the clickType given at construction picks the
 * action: 0 turns on search mode, 1 opens the filter screen, 2 opens the sort dialog, and any
 * other value drops the loading dialog's popup below the more button. The search and filter paths
 * reach the host by casting fragment.tabCallback to ProcessByTabActivity, which throws
 * ClassCastException if the host is another type. The sort path stores its dialog and options view
 * on the fragment so that SortDialogCallback can read them later.
 */
package app.mybusiness2

import logging.LogHelper
import android.os.Bundle
import android.util.Pair
import android.view.Gravity
import android.view.View

import app.dialog.CustomDialogFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity
import com.dormeren.smartms.ui.view.mybusiness.ProcessSortOptionsView

import java.util.HashMap
import text.StringFormatter

class SortFilterClickListener(
    private val fragment: ProcessTabListFragment,
    private val clickType: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The branch is fixed per instance; for example, a listener built with 2 always opens
        // sort, and 3 or -1 fall to the popup branch.
        when (clickType) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessTabListFragment", "initEvent"),
                    "MY_BUSINESS",
                    " My Business Process by Tab screen : Search Button is pressed"
                )
                performSearch()
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessTabListFragment", "onClick filter"),
                    "MY_BUSINESS",
                    "Filter button is pressed"
                )
                onClickMenuFilterProcess()
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ProcessTabListFragment", "onClick sort"),
                    "MY_BUSINESS",
                    "Sort button is pressed"
                )
                onSortProcessesClick()
            }
            else -> {
                // A local copy is needed because a property of another object cannot be smart-cast
                // after the null check.
                val loadingDialog = fragment.loadingDialog
                if (loadingDialog != null) {
                    // Anchors under moreButton with no offset, aligned to the anchor's end edge.
                    loadingDialog.popupWindow.showAsDropDown(fragment.mBinding.moreButton, 0, 0, Gravity.END)
                }
            }
        }
    }

    private fun performSearch() {
        // With a null tabCallback, the search click does nothing.
        fragment.tabCallback?.let {
            val activity = it as ProcessByTabActivity
            LogHelper.logValue(
                "isSearchMode = ",
                activity.isSearchMode,
                STWLoggerHelper.LOGGER,
                Pair.create("ProcessByTabActivity", "onPerformSearch"),
                "MY_BUSINESS"
            )
            // When already in search mode, nothing changes, so repeated taps do not rebuild the
            // options menu.
            if (!activity.isSearchMode) {
                activity.isSearchMode = true
                activity.invalidateOptionsMenu()
            }
        }
    }

    private fun onClickMenuFilterProcess() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListFragment", "onClickMenuFilterProcess"),
            "MY_BUSINESS",
            "click on Filter Process option"
        )
        // Search state is reset before the tab list is dropped, and each block null-checks
        // tabCallback on its own.
        fragment.tabCallback?.let {
            (it as ProcessByTabActivity).resetSearchState()
        }
        fragment.tabCallback?.let {
            val activity = it as ProcessByTabActivity
            // Drop the current tab list before showing the filter screen
            val listFragment = activity.tabListFragment
            if (listFragment != null) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.remove(listFragment)
                // commit is asynchronous, so the removal happens later while the field below is
                // cleared at once.
                transaction.commit()
            }
            activity.tabListFragment = null
            // This passes false while no filter fragment exists; the next block then sets it to
            // true after creating one.
            activity.updateOnBackPressedEnable(
                activity.mSearchView.visibility == View.VISIBLE && activity.filterFragment != null
            )
            // A filter fragment is created only when none exists, so repeated filter clicks do not
            // stack fragments.
            if (activity.filterFragment == null) {
                activity.filterFragment = ProcessFilterFragment()
                activity.updateOnBackPressedEnable(true)
                val bundle = Bundle()
                // The tab id reaches ProcessFilterFragment through its arguments under
                // "extra_tab_id".
                bundle.putInt("extra_tab_id", activity.tabId)
                activity.filterFragment!!.arguments = bundle
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.setReorderingAllowed(true)
                transaction.add(2131362661, activity.filterFragment!!, "tag_my_business_filter_process_fragment")
                transaction.commit()
                activity.invalidateOptionsMenu()
            }
        }
    }

    private fun onSortProcessesClick() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListFragment", "onClickMenuSortProcess"),
            "MY_BUSINESS",
            "click on Sort Process option"
        )
        // Any attached dialog with the same tag is removed in the same transaction that shows the
        // new one, so both changes commit together.
        val supportFragmentManager = fragment.requireActivity().supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // Replace any sort dialog that is still attached
        val previousDialog = fragment.requireActivity().supportFragmentManager
            .findFragmentByTag("MyBusinessDialogFragment")
        if (previousDialog != null) {
            transaction.remove(previousDialog)
        }
        // Popping this back stack entry reverses the transaction, removing the new dialog and
        // restoring any removed one.
        transaction.addToBackStack(null)
        // A fresh options view is built and filled on each sort click, and SortDialogCallback
        // reads the selection from this field.
        fragment.sortOptionsView = ProcessSortOptionsView(fragment.requireContext())
        fragment.populateSortOptions()
        val dialogData = ProviderDelegate(12)
        val action = fragment.resources.getString(2132018521)
        val title = fragment.resources.getString(2132018520)
        val negativeText = fragment.resources.getString(2132018517)
        val positiveText = fragment.resources.getString(2132017766)
        @Suppress("UNCHECKED_CAST")
        val params = dialogData.data as HashMap<String, Any>
        params["title"] = title
        params["action"] = action
        params["icon"] = 2131231613
        // The non-null assertion relies on the assignment above.
        params["custom_view"] = fragment.sortOptionsView!!
        params["negative_text"] = negativeText
        params["positive_text"] = positiveText
        // The old dialog is dismissed before its reference is replaced, so it is not left showing
        // unreferenced.
        fragment.sortHelper?.dismiss()
        val dialog = CustomDialogFragment()
        fragment.sortHelper = dialog
        dialog.setDialogData(dialogData)
        // DialogFragment.show with a transaction adds the dialog and commits that same
        // transaction.
        fragment.sortHelper?.show(transaction, "MyBusinessDialogFragment")
        // The callback is set right after show; since the commit runs later, it is in place before
        // any button can be pressed.
        fragment.sortHelper?.callback = SortDialogCallback(fragment)
    }
}
