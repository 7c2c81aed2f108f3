/*
 * Shows one tab's process list. onCreateView binds the layout, copies the tab id and name from the
 * arguments into a fragment-scoped ProcessListViewModel2, wires the header icons, starts two
 * collectors on the view lifecycle, and then asks the view model to load processes. Sort choices
 * travel from a ProcessSortOptionsView inside an ActionDialogFragment into the view model's sort
 * type, and each emitted FilterSortState's sort type is copied back into selectedSortValue. Add,
 * favourite and filter taps go to tabCallback, search reloads through the view model, and item
 * clicks open a process or list its actions.
 */
package app.mybusiness2

import com.dormeren.smartms.R

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.galnelia.DialogOptionClickListener
import app.filter.SortOption
import app.databinding.ProcessTabBinding
import app.messages.MyBusinessNavigationManager
import app.mybusiness.widgets.ItemClickCallback
import app.process3.FilterSortState
import app.process3.ProcessListViewModel2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.ui.view.ListPopupMenu
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView
import com.dormeren.smartms.ui.view.mybusiness.ProcessSortOptionsView
import app.dialog.ActionDialogFragment
import dialogs.DialogHelper
import app.dialog.ProgressDialogs
import app.res.DrawableLoader
import kotlinx.coroutines.launch
import menu.MenuTitleConverter
import mybusiness.settings.ListConverter
import ui.mybusiness.adapter.ProcessByTabAdapter

class ProcessTabListFragment : Fragment(R.layout.process_tab), ItemClickCallback {
    lateinit var mBinding: ProcessTabBinding
    lateinit var mViewModel: ProcessListViewModel2
    /**
     * Created in onCreateView with this fragment as its ItemClickCallback, so item taps come back
     * to onChildItemClick and onChildItemLongClick.
     */
    var adapter: ProcessByTabAdapter? = null //my process adapter
    /**
     * Replaced by a new dialog on every sort tap that finds no dialog added, and kept so the next
     * tap can test isAdded.
     */
    var sortHelper: ActionDialogFragment? = null
    var sortOptionsView: ProcessSortOptionsView? = null
    /**
     * Popup shown under the more icon and hidden in onDestroyView when showing; while it is null,
     * taps on the more icon do nothing.
     */
    var loadingDialog: ListPopupMenu? = null
    /**
     * Set from outside; while it is null, the add, favourite and filter taps are silently ignored
     * by the safe calls.
     */
    var tabCallback: MyBusinessCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The binding has to exist before anything below, because every listener, the collectors
        // and the returned root read mBinding.
        mBinding = ProcessTabBinding.bind(layoutInflater.inflate(R.layout.process_tab, null))
        // The provider is keyed on this fragment, so the view model, along with its query and sort
        // state, is shared across view recreations of the same fragment.
        mViewModel = ViewModelProvider(this)[ProcessListViewModel2::class.java]
        arguments?.let { args ->
            mViewModel.selectedIndex = args.getInt("extra_tab_id", -1)
            // The query is overwritten only when a tab name was passed; otherwise any value the
            // view model already holds is kept.
            args.getString("extra_tab_name")?.let { mViewModel.searchQuery = it }
            args.getBoolean("extra_show_result")
        }

        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListFragment", "onCreateView"), "MY_BUSINESS",
            " MyBusiness process by tab fragment is displayed ... "
        )
        mBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
        mBinding.recyclerView.addItemDecoration(dividerItemDecoration)

        // With an empty query, the title keeps whatever text the layout gives it.
        if (mViewModel.searchQuery.isNotEmpty()) mBinding.titleText.text = mViewModel.searchQuery

        // Needed so onPrepareOptionsMenu is called and can hide the sync and title items.
        setHasOptionsMenu(true)

        mBinding.addButton.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("RestrictedApi")
            override fun onClick(v: View?) {
                requireContext().let { context ->
                    DialogHelper.showListDialog(
                        context,
                        title = context.getString(R.string.new_process),
                        options = listOf(
                            context.getString(R.string.create_process),
                            context.getString(R.string.create_meeting)
                        ),
                        onSelected = { position ->
                            when (position) {
                                // Position 0 is the create-process option, which calls onAddClick
                                // without an id.
                                0 -> {
                                    tabCallback?.onAddClick()
                                }
                                // Position 1 is the create-meeting option, which passes
                                // R.id.createNewMeeting; any other position does nothing.
                                1 -> {
                                    tabCallback?.onAddClick(R.id.createNewMeeting)
                                }
                            }
                        }
                    )
                }
            }
        })

        mBinding.sortIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A second tap while the sort sheet is still added returns early instead of
                // stacking another dialog.
                if (true == sortHelper?.isAdded) {
                    return
                }

                sortHelper = ActionDialogFragment()

                sortHelper?.let { dialogFragment ->
                    sortOptionsView = ProcessSortOptionsView(requireContext()).apply {
                        onSortChangeListener = object :
                            ProcessSortOptionsView.OnSortChangeListener {
                            override fun onSortedUpdated(sortedBy: SortOption) {
                                dialogFragment.dismiss()
                                // Choosing the sort type already in use only dismisses the sheet:
                                // if 3 is selected and 3 is picked again, no new sort request
                                // reaches the view model.
                                if (sortedBy.type != mViewModel.selectedSortValue) {
                                    mViewModel.selectedSortValue = sortedBy.type
                                    mViewModel.updateProcessesFlowSortType(sortedBy.type)
                                }
                            }

                            override fun onClearFilterClicked() {
                                dialogFragment.dismiss()
                                // Rebuilds the options from the flow's current sort type, so the
                                // checked entry returns to the one actually in effect.
                                populateSortOptions()
                            }
                        }
                    }

                    // This runs after the apply block has assigned sortOptionsView, so setSortData
                    // fills the new view rather than an earlier one.
                    populateSortOptions()
                }
                sortHelper?.customView = sortOptionsView

                sortHelper?.let {
                    // An already added instance is dismissed before show, so a single instance is
                    // added under the "ActionDialogFragment" tag.
                    if (it.isAdded) it.dismiss()
                    it.show(childFragmentManager, "ActionDialogFragment")
                }
            }
        })

        mBinding.favoriteIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tabCallback?.onFavoriteClick()
            }
        })

        mBinding.filterIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tabCallback?.onFilterClick()
            }
        })

        // The more icon, shown while the list state offers options, opens their popup below it.
        mBinding.moreIcon.setOnClickListener { v -> loadingDialog?.popupWindow?.showAsDropDown(v) }

        // Keeps selectedSortValue in line with every emitted state; values that are not a
        // FilterSortState, or that have a null sortType, leave it unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            mViewModel.processesFlow.collect { value ->
                (value as? FilterSortState)?.sortType?.let {
                    mViewModel.selectedSortValue = it
                }
            }
        }

        adapter = ProcessByTabAdapter(this)
        mBinding.recyclerView.adapter = adapter

        // The tab list's filler: while STARTED, each processes state goes to ProcessTabListStateCollector
        // (adapter items, favourite icon, popup options).
        viewLifecycleOwner.lifecycleScope.launch {
            ProcessLifecycleCollector(this@ProcessTabListFragment)(this)
        }
        // The load is requested last, once the adapter and both collectors are in place.
        mViewModel.loadProcesses(requireContext())
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the popup if it is still showing when the fragment's view goes away, since it was
        // anchored to the more icon of that view.
        loadingDialog?.let {
            if (it.popupWindow.isShowing) {
                loadingDialog?.hide()
            }
        }
    }

    /**
     * The safe calls let menus that lack the sync or title items pass through, and the action bar
     * title is set to Processes either way.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val syncIcon = menu.findItem(R.id.menu_sync_completed)
        val title = menu.findItem(R.id.menu_mybusiness_title)
        syncIcon?.isVisible = false
        title?.isVisible = false
        (requireActivity() as AppCompatActivity).supportActionBar?.setTitle(R.string.Processes)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Shows a blocking progress dialog, then leaves the result to the view model. On success it
     * shows a success snackbar and updates that process's favourite flag in the view model. On
     * error it dismisses the progress dialog and shows a connection-error snackbar.
     */
    fun setProcessFavorite(context: Context, process: STWProcess, isFavorite: Boolean) {
        ProgressDialogs.show(
            activity, null,
            null, false
        )
        val onSuccess: () -> Unit = {
            ItemsBuilder.openSuccessSnackBar(view, context.getString(R.string.processUpdatedSuccessfully))
            mViewModel.updateProcessItemFavorite(process, isFavorite)
        }
        val onError: () -> Unit = {
            ProgressDialogs.dismiss(activity)
            ItemsBuilder.openErrorSnackBar(view, getString(R.string.errorConnectionMsg))
        }
        // The view model takes the error callback before the success callback, which is the
        // reverse of the order in which they are declared above.
        mViewModel.changeProcessFavorite(
            context,
            process,
            onError,
            onSuccess
        )
    }

    override fun onChildItemClick(processItemViewKt: MyBusinessProcessItemView) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListFragment", "onChildItemClick"),
            "MY_BUSINESS", "click on process item view"
        )
        // The UUID is passed as it is, even when the item view has no process.
        MyBusinessNavigationManager.openExistingProcess(requireContext(), processItemViewKt.process?.processUUID)
    }

    override fun onChildItemLongClick(processItemView: MyBusinessProcessItemView) {

        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListFragment", "onChildItemLongClick"),
            "MY_BUSINESS", "long click on process item view"
        )
        val process = processItemView.process
        // A long click on an item without a process does nothing.
        if (process != null) {
            requireContext().let { context ->
                val resultMenu = ListConverter.getActions(context, process)
                // A process with no available actions shows no dialog at all.
                if (resultMenu.isNotEmpty()) {
                    // The titles come from the same resultMenu list, so a selected position
                    // indexes the matching action in the listener's ArrayList copy.
                    val map = MenuTitleConverter.toTitles(resultMenu)
                    val title = context.getString(R.string.Actions)
                    DialogHelper.showListDialog(
                        context,
                        title,
                        map,
                        DialogOptionClickListener(ArrayList(resultMenu), context, process, this@ProcessTabListFragment),
                        null
                    )
                }
            }
        }
    }


    /**
     * Leaves search mode: the search query is cleared and the tab's process list is loaded again.
     */
    fun resetSearch() {
        mViewModel.searchQuery = ""
        mViewModel.loadProcesses(requireContext())
    }

    /**
     * Searches the tab's processes as the user types: the view model keeps the query and loads the
     * list again for it (ProcessByTabActivity's search field).
     */
    fun searchData(query: String) {
        // The query is stored in the view model before the reload, so loadProcesses sees the new
        // text.
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessTabListFragment", "searchData"), "MY_BUSINESS", "search data")
        mViewModel.searchQuery = query
        mViewModel.loadProcesses(requireContext())
    }

    /**
     * A favourite tab shows the filled round-add drawable, and any other tab shows the hollow one.
     */
    fun setFavoriteIcon(isFavorite: Boolean) {
        val drawable = if (isFavorite) {
            DrawableLoader.getDrawable(requireContext(), R.drawable.fullfill_round_add)
        } else {
            DrawableLoader.getDrawable(
                requireContext(),
                R.drawable.hollow_round_add
            )
        }
        mBinding.favoriteIcon.setImageDrawable(drawable)
    }

    /**
     * Builds six sort options with fixed types 1 to 6 and marks as selected only the one whose
     * type equals the flow's current sortType. For example, with sortType 4 only the
     * sort_date_by_raising option is checked, and with a type outside 1 to 6 none is checked.
     */
    fun populateSortOptions() {
        val sortedOptions: MutableList<SortOption> = ArrayList<SortOption>()
        // The cast requires processesFlow to hold a FilterSortState at that moment; any other
        // value throws a ClassCastException.
        val selectedProcesses = mViewModel.processesFlow.value as FilterSortState
        val selectedSortType = selectedProcesses.sortType
        val sortNameTitle: String = resources.getString(R.string.sort_name)
        // Type 1 is titled with R.string.sort_name and type 2 with R.string.sort_name_descending,
        // whatever the local variable names say.
        val sortNameDescending =
            SortOption(sortNameTitle, 1, selectedSortType == 1)
        sortedOptions.add(sortNameDescending)
        val sortNameAscendingTitle: String = resources.getString(R.string.sort_name_descending)
        val sortNameAscending =
            SortOption(sortNameAscendingTitle, 2, selectedSortType == 2)
        sortedOptions.add(sortNameAscending)

        val sortReferenceTitle: String = resources.getString(R.string.sort_reference)

        val sortReference =
            SortOption(sortReferenceTitle, 3, selectedSortType == 3)
        sortedOptions.add(sortReference)

        val sortDateTitle: String = resources.getString(R.string.sort_date_by_raising)
        val sortDueDateAscending =
            SortOption(sortDateTitle, 4, selectedSortType == 4)
        sortedOptions.add(sortDueDateAscending)

        val sortDueDateTitle: String = resources.getString(R.string.sort_due_date)
        val sortDueDateDescending =
            SortOption(sortDueDateTitle, 5, selectedSortType == 5)
        sortedOptions.add(sortDueDateDescending)
        val sortStartDateTitle: String = resources.getString(R.string.sort_start_date)
        val sortStartDateDescending =
            SortOption(sortStartDateTitle, 6, selectedSortType == 6)
        sortedOptions.add(sortStartDateDescending)
        // Does nothing until the sort icon has created sortOptionsView.
        sortOptionsView?.setSortData(sortedOptions, 2, null)
    }

}
