/*
 * Shows the process list as tab groups in a RecyclerView and handles the tab-level and item-level
 * actions that come back from it. onViewCreated sets up the adapter with the item listener and
 * with this fragment as ProcessListCallbacks. loadAllProcesses then fetches processes through the
 * ViewModel, groups them into tab models and hands them to the adapter. The adapter calls back
 * into onOverflowMenuClick, onFilterMenuClick and onSortMenuClick: the overflow path stores the
 * tab model and position and then builds and places a popup, while the sort path shows a
 * SortDialogFragment whose SortOptionsListener saves the chosen sort type and opens
 * MyBusinessProcessByTabActivity. Item taps open a process, long presses build an options dialog,
 * and onDestroy dismisses the sort dialog and any showing popup.
 */
package com.dormeren.smartms.mybusiness.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.constant.DialogOptionsEnum
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel
import com.dormeren.smartms.lib.core.data.item.MenuInfo
import com.dormeren.smartms.mybusiness.view.MyBusinessProcessItemViewKt
import com.dormeren.smartms.mybusiness.viewmodel.ProcessListViewModel
import com.dormeren.smartms.ui.activity.MyBusinessProcessByTabActivity
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessFilterAndSortOptionsView
import app.settings.OptionsClickListener
import dialogs.DialogHelper
import dialog.DialogParams
import dialog.SortDialogFragment
import app.settings.BaseFragment
import navigation.ProcessDetailNavigator
import overflow.OverflowMenu
import app.data.entity.AttachmentEntity
import process.ProcessListCallbacks
import app.process3.TemplatesListViewModel
import databinding.FragmentMyBusinessProcessListBinding
import utils.ViewUtils
import menu.OverflowMenuItemClick
import filter.FilterAndSortHelper
import event.ProcessEvent
import com.dormeren.smartms.mybusiness.view.MyBusinessProcessItemViewKt.ProcessItemListener
import com.teamontherun.R

/**
 * Implements ProcessListCallbacks so the adapter can pass tab-level overflow, filter and sort
 * clicks back to this fragment.
 */
class ProcessListFragmentKt: BaseFragment(), ProcessListCallbacks {

    override fun getFragmentType(): Int {
        return 3
    }

    /**
     * The BaseFragment hooks here do nothing; all setup happens in onCreateView and onViewCreated.
     */
    override fun initEvent() {

    }

    override fun initMenu() {

    }

    override fun initData() {

    }

    override fun initView() {

    }

    override fun onEvent(event: ProcessEvent?) {

    }

    /**
     * Returning null means this fragment adds no MenuInfo entries of its own.
     */
    override fun getMenuInfoList(): MutableList<MenuInfo>? {
        return null
    }


    /**
     * viewModel and binding are assigned in onCreateView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ProcessListViewModel
    private lateinit var binding: FragmentMyBusinessProcessListBinding
    /**
     * Holds the menuPos of the last accepted overflow click and is written only in
     * onOverflowMenuClick.
     */
    private var selectedPosition = 0
    /**
     * Holds the tab whose overflow menu was last opened; it stays null until the first overflow
     * click that has children.
     */
    private var processTabModel: STWProcessTabModel? = null
    /**
     * At most one sort dialog is tracked; it is dismissed before a new one replaces it and again
     * in onDestroy.
     */
    private var sortDialog: SortDialogFragment? = null
    /**
     * Created in onViewCreated, so loadAllProcesses and the click listeners must not run before
     * that.
     */
    private lateinit var adapter: TemplatesListViewModel
    private val itemClickListener: ProcessItemListener = object : ProcessItemListener {
        override fun onChildItemClick(itemView: MyBusinessProcessItemViewKt) {
            LOGGER.i(Pair.create("ProcessListFragmentKt", "onChildItemClick"), "MY_BUSINESS_PROCESS", " Process Item click: Process is pressed")
            val baseActivity = activity
            // The activity is null once the fragment is detached; in that case the tap is ignored
            // rather than navigating.
            if (baseActivity != null) {
                val processItem = itemView.processItem
                // If the item view has no processItem, a null UUID is passed on to the navigator.
                ProcessDetailNavigator.openProcess(baseActivity, processItem?.processUUID)
            }
        }

        // Builds the option list for one process from its sync state, box type, tab and version,
        // then shows it as a dialog.
        override fun onChildItemLongClick(itemView: MyBusinessProcessItemViewKt): Boolean {
            LOGGER.i(Pair.create("ProcessListFragmentKt", "onChildItemLongClick"), "MY_BUSINESS_PROCESS", " Long click: Process is pressed")
            val processItem = itemView.processItem
            if (processItem != null) {
                val baseActivity: FragmentActivity? = activity
                if (baseActivity != null) {
                    // True only when syncAttachmentAvailable is exactly 0; open, forward and
                    // history are all offered only in that case.
                    val notSyncAvailable =
                        processItem.syncAttachmentAvailable == 0
                    val options = java.util.ArrayList<DialogOptionsEnum>()
                    if (notSyncAvailable) {
                        options.add(DialogOptionsEnum.OPEN_A_PROCESS)
                    }
                    // Example: boxType 2, tab 3, not syncing, currentVersion 2, is_acm false gives
                    // OPEN_A_PROCESS, FORWARD_PROCESS, FORWARD_PROCESS_BY_MAIL and HISTORY, plus
                    // DELETE_PROCESS if the status check below allows it.
                    if (processItem.boxType == 2) {
                        if (notSyncAvailable) {
                            when (processItem.tab) {
                                3 -> {
                                    if (!processItem.isSyncInProgress) {
                                        options.add(DialogOptionsEnum.FORWARD_PROCESS)
                                        // Mail forwarding is left out whenever the is_acm boolean
                                        // resource is true.
                                        if (!baseActivity.resources.getBoolean(R.bool.is_acm)) {
                                            options.add(DialogOptionsEnum.FORWARD_PROCESS_BY_MAIL)
                                        }
                                    }
                                    if (processItem.currentVersion >= 1) {
                                        options.add(DialogOptionsEnum.HISTORY)
                                    }
                                }
                                else -> if (processItem.currentVersion >= 1) {
                                    options.add(DialogOptionsEnum.HISTORY)
                                }
                            }
                        }
                    } else if (processItem.boxType == 1) {
                        // For boxType 1 the only extra option is history, and only on tab 5 with
                        // no pending sync and a version of at least 1.
                        if (processItem.tab == 5 && notSyncAvailable && processItem.currentVersion >= 1) {
                            options.add(DialogOptionsEnum.HISTORY)
                        }
                    }
                    // Delete is offered when the status is null, or when ip.i_2.I("waiting",
                    // status) returns false.
                    if ((processItem.status == null) || (!ip.i_2.I("waiting", processItem.status))
                    ) {
                        options.add(DialogOptionsEnum.DELETE_PROCESS)
                    }
                    // takeIf turns an empty option list into null, so no dialog is shown and
                    // optionsDialog is cleared.
                    optionsDialog = options.isNotEmpty().takeIf { it }?.let {
                        // OptionsClickListener receives the same options list that the labels were
                        // built from, along with the pressed process.
                        val labels = DialogOptionsEnum.toLabels(options)!!
                        DialogHelper.showOptionsDialog(
                            baseActivity,
                            baseActivity.getString(R.string.process_options),
                            labels,
                            true,
                            OptionsClickListener(options, this@ProcessListFragmentKt, baseActivity, processItem)
                        )
                    }
                }
            }
            // Returns true in every case, so the long press is always consumed, even when no
            // dialog appeared.
            return true
        }
    }

    /**
     * Reports the result of a process delete to the user with a toast.
     */
    private val deleteCallback =
        object : STWProcessDeleteCallback {
            override fun onDeleted(processCount: Int) {
                LOGGER.i(Pair.create("ProcessListFragmentKt", "deleteProcesses"), "MY_BUSINESS_PROCESS", "Success Delete Processes")
                // The fragment's context is null after detach, and then no toast is shown.
                val context = context
                if (context != null) {
                    // Uses the plural resource with processCount as both quantity and argument, so
                    // 1 and 3 deletions get different wording.
                    Toast.makeText(
                        context,
                        context.resources
                            .getQuantityString(
                                R.plurals.my_business_process_deleted,
                                processCount,
                                processCount
                            ),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            // The MyBusinessError details are only logged by tag; the toast joins the delete label
            // and the failure text directly.
            override fun error(error: MyBusinessError) {
                LOGGER.i(Pair.create("ProcessListFragmentKt", "deleteProcesses"), "MY_BUSINESS_PROCESS", "Fail  Delete Processes")
                val baseActivity: Activity? = activity
                if (baseActivity != null) {
                    val resources = baseActivity.resources
                    val notFound =
                        resources.getString(R.string.process_options_delete) + resources.getString(
                            R.string.global_fail
                        )
                    Toast.makeText(baseActivity, notFound, Toast.LENGTH_SHORT).show()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment returns the root and the framework attaches
        // it.
        binding = FragmentMyBusinessProcessListBinding.inflate(
            inflater,
            container,
            false
        )

        // The ViewModel is scoped to this fragment, so it lives as long as the fragment, not the
        // activity.
        viewModel = ViewModelProvider(this).get(ProcessListViewModel::class.java)


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard is hidden only when an activity is attached.
        val hostActivity = activity
        if (hostActivity != null) {
            ViewUtils.hideKeyboard(hostActivity, getView())
        }

        // Init the adapter
        adapter = TemplatesListViewModel(requireContext())
        // The item and tab callbacks are set before the adapter is attached, so the first bound
        // rows already route clicks here.
        adapter.processItemListener = itemClickListener
        adapter.processListCallbacks = this
        adapter.setSelectable(true)

        // Init Recycler View
        binding.fragmentMyBusinessProcessRecyclerView.recyclerView.layoutManager =
            LinearLayoutManager(hostActivity)
        binding.fragmentMyBusinessProcessRecyclerView.recyclerView.adapter = adapter
        // Init a simple data observer with the empty search result text
        adapter.registerAdapterDataObserver(
            AttachmentEntity(
                binding.fragmentMyBusinessProcessRecyclerView,
                getString(R.string.my_business_process_resource_search_no_result)
            )
        )
        // Load process list
        loadAllProcesses(null)
    }


    /**
     * A null constraint loads every process; otherwise the string is passed to the ViewModel as
     * the search content.
     */
    private fun loadAllProcesses(constraint: String?) {
        LOGGER.i(Pair.create("ProcessListFragmentKt", "getAllProcesses"), "MY_BUSINESS", "getAllPrecess searchContent = $constraint")
        viewModel.getAllProcesses(requireContext(), lifecycle, constraint) { processList ->
            processList?.let {
                // A non-null list is grouped into tab models before display; a null result clears
                // the adapter with setItems(null).
                viewModel.getCategoryModel(it) { processTabModelList ->
                    adapter.setItems(processTabModelList)
                }
            } ?: adapter.setItems(null)
        }
    }


    /**
     * Dismisses windows that this fragment opened before the base class tears down.
     */
    override fun onDestroy() {
        LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onDestroy"), "MY_BUSINESS",
            "Fragment destroyed"
        )
        if (sortDialog != null) {
            sortDialog?.dismiss()
            sortDialog = null
        }
        // The popup is dismissed only while it is showing; the overflowMenu reference itself is
        // kept.
        if (overflowMenu != null) {
            if (overflowMenu!!.isShowing) {
                overflowMenu?.popupWindow?.dismiss()
            }
        }
        super.onDestroy()
    }

    /**
     * Rejects tabs with no children; otherwise records the tab and position and shows the popup.
     */
    override fun onOverflowMenuClick(
        anchorView: View,
        tabId: Int,
        tabName: String,
        processTabModel: STWProcessTabModel,
        menuOptions: List<MenuInfo>,
        menuPos: Int,
        childCount: Int,
        isArrowCenter: Boolean
    ) {
        LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"), "MY_BUSINESS",
            "menuOptions : $menuOptions"
        )
        // Zero or negative childCount shows a toast and leaves processTabModel and
        // selectedPosition unchanged.
        if (childCount <= 0) {
            LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"), "MY_BUSINESS",
                "childCount : $childCount"
            )
            Toast.makeText(context, R.string.my_business_no_process_available, Toast.LENGTH_LONG)
                .show()
            return
        }
        this.processTabModel = processTabModel
        selectedPosition = menuPos
        showMenu(anchorView, isArrowCenter, menuOptions)
    }

    /**
     * Places the overflow popup above the anchor when the anchor is in the bottom quarter of the
     * screen, and below it otherwise.
     */
    private fun showMenu(
        anchorView: View,
        isArrowCenter: Boolean,
        menuInfoList: List<MenuInfo>
    ) {
        // Must run first because it builds the overflowMenu that every showAsDropDown call below
        // uses.
        manageMenuOptionItemVisibility(menuInfoList)
        val location = IntArray(2)
        anchorView.getLocationInWindow(location)
        val anchorTopY = location[1]
        val metrics = requireActivity().resources.displayMetrics
        // Example: a 2000 px tall screen gives a limit of 1500, so an anchor at y 1600 takes the
        // upward branch.
        val screenLimitY = metrics.heightPixels * 3 / 4 // 3/4 of screen Height
        val listYShift = 30

        val listWidth = metrics.widthPixels
        // The negative y offset of anchor height plus the menu offset plus a margin moves the
        // popup above the anchor.
        if (anchorTopY > screenLimitY) {
            if (isArrowCenter) {
                // Example: a 1080 px wide screen gives an x offset of 830, pushing the popup
                // toward the right edge.
                overflowMenu!!.popupWindow.showAsDropDown(
                    anchorView,
                    listWidth - 250,
                    -anchorView.height - overflowMenu!!.offset - 10
                )
            } else {
                overflowMenu!!.popupWindow.showAsDropDown(
                    anchorView,
                    0,
                    -anchorView.height - overflowMenu!!.offset - listYShift
                )
            }
        } else {
            // In the lower branch, the y offset stays 0 unless the anchor is above the list's top
            // edge.
            var viewCoord = IntArray(2)
            binding.fragmentMyBusinessProcessRecyclerView.getLocationInWindow(viewCoord)
            val tabTopY = viewCoord[1]
            var h = 0
            // Example: anchor at 200 and list top at 300 give h = 200 + 300 - 30 = 470.
            if (anchorTopY < tabTopY) h = anchorTopY + tabTopY - listYShift
            overflowMenu!!.popupWindow.animationStyle = R.style.myBusinessPopupMenuAnimation

            if (isArrowCenter) {
                overflowMenu!!.popupWindow.showAsDropDown(
                    anchorView,
                    listWidth - 250,
                    h - 20
                )
            } else {
                overflowMenu!!.popupWindow.showAsDropDown(anchorView, 0, h)
            }
        }
    }
    /**
     * Replaces overflowMenu with a new OverflowMenu for this list; an empty list returns early and
     * keeps the previous menu.
     */
    private fun manageMenuOptionItemVisibility(menuItemsList: List<MenuInfo>) {
        LOGGER.d(
            Pair.create("ProcessListFragmentKt", "manageMenuOptionItemVisibility"),
            "MY_BUSINESS",
            "manageMenuOptionItemVisibility"
        )
        if (menuItemsList.isEmpty()) {
            LOGGER.d(
                Pair.create("ProcessListFragmentKt", "manageMenuOptionItemVisibility"),
                "MY_BUSINESS",
                "menuItemsList is null"
            )
            return
        }
        // If baseActivity is null, overflowMenu becomes null.
        overflowMenu = baseActivity?.let { OverflowMenu(it, menuItemsList, OverflowMenuItemClick(this))}

    }

    /**
     * Opens MyBusinessProcessByTabActivity for the tab unless it has no processes.
     */
    override fun onFilterMenuClick(tabId: Int, tabName: String, childCount: Int) {
        LOGGER.i(
            Pair.create("ProcessListFragmentKt", "onFilterMenuClicked"), "MY_BUSINESS",
            "Filter icon clicked"
        )
        if (childCount <= 0) {
            LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"), "MY_BUSINESS",
                "childCount : $childCount"
            )
            Toast.makeText(activity, R.string.my_business_no_process_available, Toast.LENGTH_LONG)
                .show()
            return
        }
        // The tab id and name travel as the extras extra_tab_id and extra_tab_name, which
        // SortOptionsListener.onConfirm also uses.
        val intent = Intent(activity, MyBusinessProcessByTabActivity::class.java)
        intent.putExtra("extra_tab_id", tabId)
        intent.putExtra("extra_tab_name", tabName)
        startActivity(intent)
    }



    /**
     * Shows the sort dialog for a tab, replacing any dialog already shown under the same tag.
     */
    override fun onSortMenuClick(tabId: Int, tabName: String, childCount: Int) {
        if (childCount <= 0) {
            LOGGER.i(
                Pair.create("ProcessListFragmentKt", "onOverFlowMenuClick"), "MY_BUSINESS",
                "childCount : $childCount"
            )
            Toast.makeText(activity, R.string.my_business_no_process_available, Toast.LENGTH_LONG)
                .show()
            return
        }
        val baseActivity = activity
        if (baseActivity != null) {
            val fragmentManager = baseActivity.supportFragmentManager
            val ft = fragmentManager.beginTransaction()
            // Removing an existing MyBusinessDialogFragment in the same transaction keeps a second
            // copy from stacking on top.
            val prev = fragmentManager.findFragmentByTag("MyBusinessDialogFragment")
            if (prev != null) {
                ft?.remove(prev)
            }
            ft?.addToBackStack(null)

            // Create and show the sort dialog.
            val myBusinessFilterAndSortOptionsView =
                MyBusinessFilterAndSortOptionsView(baseActivity)
            // The options view is filled with the tab's filter items from FilterAndSortHelper
            // before it goes into the dialog.
            myBusinessFilterAndSortOptionsView.setFilterData(
                FilterAndSortHelper.getFilterItems(baseActivity, tabId),
                2,
                null
            )
            val positionText = resources.getString(R.string.mybusiness_fragment_popup_sort_default)
            val params = DialogParams(1)
            val title = resources.getString(R.string.mybusiness_fragment_popup_sort_by)
            val negative = resources.getString(R.string.mybusiness_fragment_popup_close)
            val positive = resources.getString(R.string.global_positive)
            params.setTitle(title)
            // The dialog reads its action text, icon, custom view and button labels from these
            // paramMap keys.
            params.paramMap.put("action", positionText)
            params.paramMap.put("icon", R.drawable.ic_process_sort)
            params.paramMap.put("custom_view", myBusinessFilterAndSortOptionsView)
            params.paramMap.put("positive_text", positive)
            params.paramMap.put("negative_text", negative)

            // Add the dialog
            if (sortDialog != null) sortDialog!!.dismiss()
            // The previously tracked dialog was dismissed above, so sortDialog always points at
            // the one being shown.
            sortDialog = SortDialogFragment()
            sortDialog!!.setParams(params)
            sortDialog!!.show(ft!!, "MyBusinessDialogFragment")
            // The listener is given the options view so onConfirm can read the chosen sort type
            // and onReset can refill it.
            sortDialog!!.listener =
                SortOptionsListener(
                    baseActivity,
                    tabId,
                    myBusinessFilterAndSortOptionsView,
                    sortDialog!!,
                    tabName,
                    this
                )
        }
    }

    /**
     * Clears the stored overflow menu each time the options menu is prepared; showMenu builds a
     * new one on the next click.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        overflowMenu = null
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Handles the sort dialog buttons; the sort type is stored per tab through STWProcessManager.
     */
    class SortOptionsListener(
        private val activity: FragmentActivity, private val tabId: Int,
        private val view: MyBusinessFilterAndSortOptionsView,
        private val dialog: SortDialogFragment, private val tabName: String?,
        private val fragment: ProcessListFragmentKt
    ) :
        SortDialogFragment.Listener {
        override fun onShown() {

        }

        /**
         * Saves the selected sort type for this tab, then opens the tab's activity with
         * extra_show_result set to true.
         */
        override fun onConfirm() {
            dialog.dismiss()
            val sortType = view.selectedSortType
            STWProcessManager.getInstance().setSortType(activity, tabId, sortType)
            val intent = Intent(activity, MyBusinessProcessByTabActivity::class.java)
            intent.putExtra("extra_tab_id", tabId)
            intent.putExtra("extra_tab_name", tabName)
            intent.putExtra("extra_show_result", true)
            fragment.startActivity(intent)
        }

        /**
         * Resets the tab's sort type to 0 and refills the view with fresh filter items, leaving
         * the dialog open.
         */
        override fun onReset() {
            STWProcessManager.getInstance()
                .setSortType(activity, tabId, 0)
            val items = FilterAndSortHelper.getFilterItems(activity, tabId)
            view.setFilterData(items, 2, null)
        }

        /**
         * Closes the dialog without changing the stored sort type.
         */
        override fun onCancel() {
            dialog.dismiss()
        }
    }


    /**
     * Returns a new OverflowMenuItemClick bound to this fragment on each call.
     */
    override fun menuItemClickOption(): OverflowMenu.ItemClickListener? {
        return OverflowMenuItemClick(this)
    }
}
