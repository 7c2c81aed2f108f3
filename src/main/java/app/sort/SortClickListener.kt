package app.sort

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.context.ProcessUtil
import app.dialog.ActionDialogFragment
import app.dialog.DialogHintCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity
import com.dormeren.smartms.ui.view.mybusiness.ProcessSortOptionsView
import kotlinx.coroutines.launch

/**
 * The sort dialog's buttons for one process tab (app.mybusiness2.ProcessListFragment.showSortDialog),
 * as the kept-out ProcessListFragmentKt.SortOptionsListener handles them: confirm stores the
 * chosen sort type for the tab and opens the tab screen with its results shown sorted; the action
 * (reset) puts the tab back to sort type 0 and shows the options again, the dialog staying open;
 * cancel closes the dialog.
 */
class SortClickListener(
    private val fragment: Fragment,
    private val activity: FragmentActivity,
    private val tabId: Int,
    private val view: ProcessSortOptionsView,
    private val dialog: ActionDialogFragment,
    private val tabName: String?
) : DialogHintCallback {

    override fun onPositiveClick() {
        dialog.dismiss()
        val sortType = view.selectedSortType
        activity.lifecycleScope.launch {
            STWProcessApi.setSortType(activity, tabId, sortType)
            val intent = Intent(activity, ProcessByTabActivity::class.java)
            intent.putExtra("extra_tab_id", tabId)
            intent.putExtra("extra_tab_name", tabName)
            intent.putExtra("extra_show_result", true)
            fragment.startActivity(intent)
        }
    }

    override fun onActionClick() {
        activity.lifecycleScope.launch {
            STWProcessApi.setSortType(activity, tabId, 0)
            view.setSortData(ProcessUtil.loadSortOptions(activity, tabId), 0, null)
        }
    }

    override fun onNegativeClick() {
        dialog.dismiss()
    }
}
