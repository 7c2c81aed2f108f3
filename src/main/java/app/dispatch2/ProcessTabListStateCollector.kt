package app.dispatch2

import logging.LogHelper
import android.util.Pair
import android.view.View
import app.channel.ValviRoTimerState
import app.mybusiness2.ProcessTabListFragment
import app.dialog.ProgressDialogs
import app.process3.FilterSortState
import app.res.DrawableLoader
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.ListPopupMenu
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector
import text.StringFormatter
import ui.mybusiness.adapter.ProcessByTabAdapter

/**
 * Shows the process list state of ProcessTabListFragment: the list, the toolbar icons, the more-options
 * popup and the title with the count. (Kind 11 of UiStateCollector.)
 */
class ProcessTabListStateCollector(@JvmField val target: ProcessTabListFragment) : FlowCollector<FilterSortState> {

    override suspend fun emit(value: FilterSortState) {
        val sortState = value
        val frag = target
        val adapter = frag.adapter!!
        adapter.items = ProcessByTabAdapter.copyList(sortState.items)
        // The adapter's items are replaced wholesale, so the whole list is redrawn.
        adapter.notifyDataSetChanged()
        // A list shown after a favourite change ends its progress dialog (setProcessFavorite's).
        ProgressDialogs.dismiss(frag.activity)
        // Toolbar icons and the popup need a context, which requireContext cannot give
        // once the fragment is detached; the list and title are still updated in that
        // case.
        if (frag.activity != null) {
            // The favourite icon is filled while the list shows only the favourite processes.
            frag.setFavoriteIcon(sortState.favoriteMode != 0)
            val active = frag.mViewModel.processesState.value.hasFilters
            LogHelper.logValue(
                "isFilterActive = ",
                active,
                STWLoggerHelper.LOGGER,
                Pair.create("ProcessTabListFragment", "refreshFilterToolbarIcon"),
                "MY_BUSINESS"
            )
            if (active) {
                frag.mBinding.filterIcon.setImageDrawable(
                    DrawableLoader.getDrawable(frag.requireContext(), R.drawable.filter_applied_ic)
                )
            } else {
                frag.mBinding.filterIcon.setImageDrawable(
                    DrawableLoader.getDrawable(frag.requireContext(), R.drawable.filter_ic)
                )
            }
            // The mark-all-as-read option is shown only when at least one process has unread
            // versions (the process list's section menu does the same with its badge count).
            val hasFav = sortState.unreadCount > 0
            val items = ArrayList<ValviRoTimerState>()
            if (hasFav) {
                items.add(ValviRoTimerState(R.drawable.favorite_on, R.string.process_tab_font_expand))
            }
            if (!frag.mViewModel.processesState.value.items.isEmpty()) {
                // Select-all is offered only when the view model's current list is not
                // empty, and the more icon is hidden when no option remains.
                items.add(ValviRoTimerState(R.drawable.select_all, R.string.process_tab_select_all))
            }
            if (items.isNotEmpty()) {
                frag.loadingDialog = ListPopupMenu(
                    frag.requireContext(),
                    items,
                    ProcessTabOptionClickListener(frag)
                )
                frag.mBinding.moreIcon.visibility = View.VISIBLE
            } else {
                frag.mBinding.moreIcon.visibility = View.GONE
            }
        }
        val count = sortState.items.size
        val typeLabel = frag.arguments?.getString("extra_tab_name").orEmpty()
        val suffix = StringFormatter.format(count, " (", ")")
        val locale = Locale.getDefault()
        // The tab name is upper-cased with the device locale, then the count suffix built
        // with " (" and ")" is joined to it.
        val upper = typeLabel.uppercase(locale)
        val finalTitle = StringFormatter.join(upper, suffix)
        frag.mBinding.titleText.text = finalTitle
    }
}
