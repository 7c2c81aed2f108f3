package app.dispatch2

import android.util.Pair
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.viewModelScope
import app.channel.ValviRoTimerState
import app.mybusiness2.ProcessTabListFragment
import app.process3.processesMarkReadCoroutine
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import kotlinx.coroutines.launch

/**
 * Item clicks of ProcessTabListFragment's more-options popup (built by ProcessTabListStateCollector).
 * The mark-all-as-read entry, offered while the tab has processes with unread versions (as the
 * process list's section menu offers mark_all_as_read when its badge count is above 0), sends the
 * tab's unread processes to processesMarkReadCoroutine, whose listener reloads the list on success.
 * The select-all entry, offered while the list is not empty, selects every process of the list
 * (the adapter's selection, shown as the rows' check marks).
 */
class ProcessTabOptionClickListener(private val fragment: ProcessTabListFragment) : PopupItemClickCallback {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = parent?.adapter?.getItem(position) as ValviRoTimerState? ?: return
        fragment.loadingDialog?.hide()
        if (item.rangeEnd == R.string.process_tab_font_expand) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessTabListFragment", "menuItemClickOption"),
                "MY_BUSINESS",
                "mark all processes as read"
            )
            val viewModel = fragment.mViewModel
            val context = fragment.requireContext()
            viewModel.viewModelScope.launch {
                processesMarkReadCoroutine(context, viewModel)
            }
        } else if (item.rangeEnd == R.string.process_tab_select_all) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessTabListFragment", "menuItemClickOption"),
                "MY_BUSINESS",
                "select all processes"
            )
            // Every process of the tab list is selected; the rows show their check marks.
            val adapter = fragment.adapter ?: return
            adapter.selectedProcesses.addAll(adapter.items)
            adapter.deleteMode = true
            adapter.notifyDataSetChanged()
        }
    }
}
