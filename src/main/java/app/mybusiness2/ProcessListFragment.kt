/*
 * Lists processes grouped in tabs and handles the tab controls reported through ProcessTabHandler:
 * the filter screen, the sort dialog and the overflow menu. onCreateView creates the binding and
 * ProcessListViewModel; onViewCreated then wires the adapter and loads the unfiltered list into
 * it. Row clicks open a process or list its actions, and deleteCallback receives the result of
 * deletes confirmed by ProcessDeleteConfirmListener. The last popup menu and sort dialog are kept
 * so that a back press or onDestroy can close them.
 */
package app.mybusiness2

import com.dormeren.smartms.R

import adapter.EmptyStateObserver
import adapter.MyBusinessProcessListAdapter
import adapter.ProcessTabHandler
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.settings.BaseFragment
import databinding.FragmentMyBusinessProcessListBinding
import app.dialog.ActionDialogFragment
import app.util.FontUtil
import app.process3.ProcessListViewModel
import app.sort.SortClickListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel
import app.dialog.ActionDialogArguments
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity
import com.dormeren.smartms.ui.view.ListPopupMenu
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import com.dormeren.smartms.ui.view.mybusiness.ProcessSortOptionsView
import events.MainEvent
import app.galnelia.DialogOptionClickListener
import app.messages.MyBusinessNavigationManager
import app.mybusiness.widgets.ItemClickCallback
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView
import dialogs.DialogHelper
import menu.MenuTitleConverter
import mybusiness.settings.ListConverter

class ProcessListFragment : BaseFragment(), ProcessTabHandler {
    private lateinit var mBinding: FragmentMyBusinessProcessListBinding
    /**
     * ViewModelProvider(this) scopes it to this fragment, so it outlives configuration changes
     * together with the fragment.
     */
    lateinit var mProcessViewModel: ProcessListViewModel
    /**
     * Created in onViewCreated before the first loadProcesses, whose result callback writes into
     * it.
     */
    lateinit var mAdapter: MyBusinessProcessListAdapter
    private var menuPosition: Int = 0
    /**
     * Tab of the last overflow menu opened with a count above zero.
     */
    var selectedTab: STWProcessTabModel? = null
    /**
     * Tracked sort dialog: showSortDialog dismisses it before making another, and onDestroy
     * dismisses and clears it.
     */
    private var sortDialog: ActionDialogFragment? = null
    /**
     * Internal so that ProcessDeleteConfirmListener can hand this one shared handler to the delete
     * API.
     */
    internal val deleteCallback = ProcessDeleteCallback(this)
    private val adapterListener = ProcessListCallback(this, 0)

    /**
     * The rows' clicks: a click opens the process, a long click offers the process's actions
     * (DialogOptionClickListener kind 2 runs the chosen one for this fragment). Nothing happens
     * while the fragment has no activity or the row has no process.
     */
    private val rowClickListener = object : ItemClickCallback {
        override fun onChildItemClick(processItemView: MyBusinessProcessItemView) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onChildItemClick"), "MY_BUSINESS_PROCESS",
                " Process Item click: Process is pressed"
            )
            // No activity means no navigation; a row without a process passes a null UUID.
            activity?.let { MyBusinessNavigationManager.openExistingProcess(it, processItemView.process?.processUUID) }
        }

        override fun onChildItemLongClick(processItemView: MyBusinessProcessItemView) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onChildItemLongClick"), "MY_BUSINESS_PROCESS",
                " Long click: Process is pressed"
            )
            val process = processItemView.process ?: return
            val activity = activity ?: return
            val actions = ListConverter.getActions(activity, process)
            // When the process has no actions, the long click only logs.
            if (actions.isNotEmpty()) {
                DialogHelper.showListDialog(
                    activity, activity.getString(R.string.Actions), MenuTitleConverter.toTitles(actions),
                    DialogOptionClickListener(ArrayList(actions), activity, this@ProcessListFragment, process, 2),
                    null
                )
            }
        }
    }

    override fun getFragmentType(): Int =
        3

    /**
     * Callback for every ListPopupMenu made here. It ignores the clicked item, drops the popupMenu
     * reference and returns true, so a later onBackPressed or onDestroy no longer sees that popup.
     */
    override fun menuItemClickOption(): PopupItemClickCallback {
        return PopupItemClickCallback { _, _, _, _ ->
            popupMenu = null
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        mBinding = FragmentMyBusinessProcessListBinding.inflate(inflater, container, false)
        mProcessViewModel = ViewModelProvider(this).get(ProcessListViewModel::class.java)
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onCreateView"),
            "MY_BUSINESS", "view is being created"
        )
        return mBinding.root
    }

    override fun getMenuItems(): List<MainEvent>? {
        return null
    }

    override fun initEvent() {
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun handleEvent(event: MainEvent) {
    }

    /**
     * Order matters here. The adapter is configured before it is attached, and the empty-state
     * observer is registered before the first load so it is notified of that result. Loading
     * starts last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onViewCreated"),
            "MY_BUSINESS", "view is created"
        )
        activity?.let { FontUtil.applyCustomFonts(it, getView()) }
        mAdapter = MyBusinessProcessListAdapter(requireContext())
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "initAdapter"),
            "MY_BUSINESS", "mAdapter is created"
        )
        with(mAdapter) {
            itemClickListener = rowClickListener
            sectionListener = this@ProcessListFragment
            expandAllByDefault = true
        }
        mBinding.fragmentMyBusinessProcessRecyclerView.recyclerView.layoutManager = LinearLayoutManager(activity)
        mBinding.fragmentMyBusinessProcessRecyclerView.recyclerView.adapter = mAdapter
        mAdapter.registerAdapterDataObserver(
            EmptyStateObserver(mBinding.fragmentMyBusinessProcessRecyclerView, getString(R.string.processes_oops))
        )
        loadProcesses(null)
    }

    /**
     * Null search text loads the list unfiltered, and the resulting tabs go to
     * mAdapter.setProcessList. requireContext throws on a detached fragment.
     */
    fun loadProcesses(aSearchText: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "getAllProcesses"),
            "MY_BUSINESS", "getAllPrecess searchContent = $aSearchText"
        )
        // The callback touches mAdapter, so a load must not start before onViewCreated.
        mProcessViewModel.loadProcesses(
            requireContext(),
            lifecycle,
            aSearchText
        ) { processTabs ->
            mAdapter.setProcessList(processTabs)
        }
    }

    /**
     * MyBusinessFragment's back press on the process tab (no search running): an open overflow menu
     * of a tab is closed and the press is consumed; otherwise false, and the caller refreshes the
     * tabs with [updateViews].
     */
    fun onBackPressed(): Boolean {
        if (popupMenu?.popupWindow?.isShowing == true) {
            dismissPopupMenu()
            return true
        }
        return false
    }

    /** The add button on the process tab: a new process, from a template the user picks. */
    fun startNewProcess() {
        // viewLifecycleOwner throws IllegalStateException while no view exists, so call this only
        // between onCreateView and onDestroyView.
        NewProcessChooser.show(viewLifecycleOwner, requireContext())
    }

    /** Reloads the process tabs unfiltered (the back press's "update process tabs"). */
    fun updateViews() {
        loadProcesses(null)
    }

    /**
     * Opens ProcessByTabActivity for one tab, with its id in extra_tab_id and its name in
     * extra_tab_name; a count of zero or less shows a long no_record_found toast instead.
     */
    override fun openTabFilter(aSTWProcessTabId: Int, mySize: Int, aTabName: String?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onFilterMenuClicked"),
            "MY_BUSINESS", "Filter icon clicked"
        )
        // if there is no process in the list  there is no need to open filter option
        if (mySize <= 0) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"),
                "MY_BUSINESS", "childCount : $mySize"
            )
            Toast.makeText(activity, R.string.no_record_found, Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(activity, ProcessByTabActivity::class.java)
        intent.putExtra("extra_tab_id", aSTWProcessTabId)
        intent.putExtra("extra_tab_name", aTabName)
        startActivity(intent)
    }

    /**
     * A count of zero or less gets the no_record_found toast; after that check, a missing activity
     * ends the call without any message.
     */
    override fun showSortDialog(aSTWProcessTabId: Int, mySize: Int, tabName: String?) {
        // if there is no process in the list  there is no need to open sort option
        if (mySize <= 0) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"),
                "MY_BUSINESS", "childCount : $mySize"
            )
            Toast.makeText(activity, R.string.no_record_found, Toast.LENGTH_LONG).show()
            return
        }
        val activity = activity ?: return
        val fragmentManager = activity.supportFragmentManager
        // One transaction removes any earlier dialog tagged MyBusinessDialogFragment and puts the
        // new one on the back stack, so Back pops it.
        val transaction = fragmentManager.beginTransaction()
        val prev = activity.supportFragmentManager.findFragmentByTag("MyBusinessDialogFragment")
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.addToBackStack(null)
        val sortOptionsView = ProcessSortOptionsView(activity)
        // The view model fills sortOptionsView with the options and the selected item through this
        // callback; the view then becomes the dialog's custom view.
        mProcessViewModel.loadSortOptions(aSTWProcessTabId, activity) { selectedSpinnerItem, list ->
            sortOptionsView.setSortData(list, selectedSpinnerItem, null)
        }
        val sortDialogActionButtonName = resources.getString(R.string.mb_sort)
        val dialogTitle = resources.getString(R.string.mb_sort_by)
        val dialogNegativeActionName = resources.getString(R.string.cancel)
        val dialogPositiveActionName = resources.getString(R.string.action_sort)
        val dialogBuilder = ActionDialogArguments()
        dialogBuilder.addTitle(dialogTitle)
        dialogBuilder.aCustomView = sortOptionsView
        dialogBuilder.addAction(sortDialogActionButtonName)
        dialogBuilder.icon = R.drawable.process_sortby_icon
        dialogBuilder.setPositiveButton(dialogPositiveActionName)
        dialogBuilder.setNegativeButton(dialogNegativeActionName)
        sortDialog?.dismiss()
        val dialog = ActionDialogFragment()
        sortDialog = dialog
        dialog.applyArguments(dialogBuilder)
        val dialogFragmentTAG = "MyBusinessDialogFragment"
        // show(transaction, tag) commits the transaction built above, so no separate commit is
        // needed.
        dialog.show(transaction, dialogFragmentTAG)
        val listener = SortClickListener(
            this,
            activity,
            aSTWProcessTabId,
            sortOptionsView,
            dialog, tabName
        )
        dialog.listener = listener
    }

    /**
     * Clearing the reference here makes onBackPressed treat no popup as open afterwards.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        popupMenu = null
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Closes what is still tracked before super.onDestroy: the sort dialog is dismissed and
     * forgotten, and the popup is hidden only when its window is showing.
     */
    override fun onDestroy() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onDestroy"),
            "MY_BUSINESS", "Fragment destroyed"
        )
        sortDialog?.run {
            dismiss()
            sortDialog = null
        }
        popupMenu?.run {
            if (popupWindow.isShowing) popupMenu?.hide()
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onDestroy"),
            "MY_BUSINESS", "fragment is destroyed"
        )
        super.onDestroy()
    }

    /**
     * A count of zero or less shows the no_record_found toast and records nothing. Otherwise
     * selectedTab and menuPosition are recorded before the item list is checked, so an empty list
     * still records them but shows no popup and leaves popupMenu unchanged.
     */
    override fun showOverflowMenu(
        view: View,
        fragment: String,
        tab: STWProcessTabModel,
        menuItemsList: ArrayList<*>,
        selectedPosition: Int,
        mySize: Int,
        toRightSide: Boolean
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"),
            "MY_BUSINESS", "menuOptions : $menuItemsList"
        )
        if (mySize <= 0) {
            // no process in the list: only show a message
            STWLoggerHelper.LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"),
                "MY_BUSINESS", "childCount : $mySize"
            )
            Toast.makeText(context, R.string.no_record_found, Toast.LENGTH_LONG).show()
            return
        }
        selectedTab = tab
        menuPosition = selectedPosition
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessListFragmentKt", "manageMenuOptionItemVisibility"),
            "MY_BUSINESS", "manageMenuOptionItemVisibility"
        )
        // With an empty menu list no popup is shown.
        if (menuItemsList.isEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProcessListFragmentKt", "manageMenuOptionItemVisibility"),
                "MY_BUSINESS", "menuItemsList is null"
            )
            return
        } else {
            popupMenu = baseActivity?.let {
                ListPopupMenu(
                    it,
                    menuItemsList,
                    menuItemClickOption()
                )
            }
        }
        // Only y, the view's top in window pixels, decides the placement.
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val y = location[1]
        // reference point below which the menu is opened above the clicked view
        val displaymetrics = requireActivity().resources.displayMetrics
        val screenHeight = displaymetrics.heightPixels
        // Example: on a 2000 px tall screen the limit is 1500, so a view at y 1600 gets the menu
        // above it and one at y 1200 gets it below.
        val normalScrollRefPoint = screenHeight * 3 / 4
        val screenWidth = displaymetrics.widthPixels
        if (y <= normalScrollRefPoint) { // means click point is at upperScreen
            val location2 = IntArray(2)
            mBinding.fragmentMyBusinessProcessRecyclerView.getLocationInWindow(location2)
            val normalStartScrollY = location2[1]
            // The extra drop applies only to a view above the list's top: y 200 with a list top of
            // 300 gives 200 + 300 - 30 = 470 px, and a view at or below the top gets 0.
            val adjustedHeight =
                (if (y < normalStartScrollY) y + normalStartScrollY - 30 else 0)
            popupMenu!!.popupWindow.setAnimationStyle(R.style.PopupAnimation)
            // An x offset of screenWidth - 250 (830 px on a 1080 px wide screen) pushes the menu
            // right, and it sits 20 px higher than on the left.
            if (toRightSide) {
                popupMenu!!.popupWindow.showAsDropDown(
                    view,
                    screenWidth - 250, adjustedHeight - 20
                )
            } else {
                popupMenu!!.popupWindow.showAsDropDown(view, 0, adjustedHeight)
            }
        } else {
            // click point is at the lower side: open the menu above the view
            if (toRightSide) {
                // A negative y lifts the menu above the view by the view height, the menu's
                // totalHeight and a margin of 10 px here or 30 px on the left: a 100 px view and a
                // 400 px menu give -510.
                popupMenu!!.popupWindow.showAsDropDown(
                    view, screenWidth - 250, -(view.height + popupMenu!!.totalHeight + 10)
                )
            } else {
                popupMenu!!.popupWindow.showAsDropDown(
                    view, 0, -(view.height + popupMenu!!.totalHeight + 30)
                )
            }
        }
    }
}
