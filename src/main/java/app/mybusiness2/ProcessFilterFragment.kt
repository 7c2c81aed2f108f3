/*
 * Shows the process filter screen and swaps in one editor view at a time for filtering by name,
 * date, status or category. A click on a filter row builds the matching editor, fills it from that
 * filter's current ProcessFilterData, puts it in the binding's frame and tells FilterViewModel
 * which options action applies. The open editor is kept in filterView, which onPrepareOptionsMenu
 * reads to choose the visible menu items and the action bar title. Filter edits reach the view
 * model through onFilterChanged, and contacts picked in another activity come back through
 * onActivityResult into the by-name editor's option slots.
 */
package app.mybusiness2

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.shared.ProcessFilterBinding
import app.util.ListUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import app.filter.FilterSet as Filter
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessFilterByDateView
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessFilterEditionView
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSelectionListFilterView
import com.dormeren.smartms.ui.view.mybusiness.ProcessFilterByNameOptionsView
import com.dormeren.smartms.ui.view.mybusiness.ProcessFilterOptionsView
import ui.mybusiness.adapter.FilterDataListener
import ui.mybusiness.adapter.ProcessClickListener
import app.mybusiness.widgets.FilterDate
import app.process3.FilterViewModel
import app.process3.ProcessFilterApplier
import app.process3.ProcessOptionsAction
import app.eventbus.MessageEventBusService as EventDispatcher
import java.util.Date
import kotlinx.coroutines.launch

class ProcessFilterFragment : Fragment(R.layout.t4ab), ProcessClickListener, FilterDataListener {

    /**
     * Set in onCreateView: first is the root RelativeLayout that is returned as the view, second
     * is the FrameLayout that holds whichever editor is open.
     */
    lateinit var mBinding: ProcessFilterBinding
    lateinit var processFilterOptionsView: ProcessFilterOptionsView
    /**
     * Obtained from ViewModelProvider scoped to this fragment, so it lasts across view recreation;
     * tabIndex is copied into every ProcessFilterData built here.
     */
    internal lateinit var mViewModel: FilterViewModel
    /**
     * Editor currently placed in the frame, or null before any is opened; its titleResId becomes
     * the action bar title.
     */
    var filterView: MyBusinessFilterEditionView? = null

    companion object {

        /**
         * Gives a contact's number or key by its runtime type: a group yields "group:" plus its
         * groupId, a subscriber its international phone number, and an external contact a number
         * looked up from its systemContactID. Any other type, or a lookup that finds nothing,
         * yields null.
         */
        fun getContactPhoneNumber(context: Context, contact: STWContact): String? {
            if (contact is STWGroup) {
                return "group:" + contact.groupId
            } else if (contact is STWSubscriber) {
                return contact.phone?.internationalNumber
            } else if (contact is STWExternalContact) {
                return STWContactApi.getSmartMsPhoneByContact(
                    context, contact.systemContactID
                )?.internationalNumber
            }
            return null
        }
    }

    /**
     * Handles only clicks of type 1; position picks the editor: 0 by name, 1 by date, 2 by status,
     * 3 by category. Other positions open nothing, but the options menu is still refreshed.
     */
    override fun onProcessClick(filter: Filter, position: Int, type: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("FilterProcessFragment", "onFilterSelected"), "MY_BUSINESS", " type =  $type"
        )

        if (1 == type) {
            when (position) {
                0 -> {
                    // The by-name options come from the view model's current filter state, not
                    // from the clicked filter.
                    val listOptionsByName = mViewModel.filters.value.filterByNameOptions
                    showFilterByNameOptions(listOptionsByName)
                }

                1 -> {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("FilterProcessFragment", "showFilterByDateDialog"),
                        "MY_BUSINESS",
                        " start Filter By Date  "
                    )
                    // Empty strings are what the date editor gets when the filter has no entry of
                    // that type.
                    var startDate = ""
                    var dueDate = ""
                    // Entries of type 4 set the start date and type 5 the due date, both as epoch
                    // milliseconds in text; if a type repeats, the last entry wins.
                    for (data in filter.filters as List<ProcessFilterData>) {
                        val type: Int = data.type
                        when (type) {
                            5 -> {
                                dueDate = (data.data as Date).time.toString()
                            }

                            4 -> {
                                startDate = (data.data as Date).time.toString()
                            }
                        }
                    }
                    filterView = MyBusinessFilterByDateView(requireContext()).apply {
                        titleResId = R.string.my_business_filter_by_date
                    }
                    (filterView as MyBusinessFilterByDateView).setStartDate(startDate)
                    (filterView as MyBusinessFilterByDateView).setDueDate(dueDate)
                    // Each editor sends its own action: date SECOND, category FIRST, status
                    // FOURTH, name THIRD.
                    mViewModel.applyFilters(ProcessOptionsAction.SECOND);
                    (mBinding.second as FrameLayout).removeAllViews();
                    (mBinding.second as FrameLayout).addView(filterView);
                }

                3 -> {
                    filterView = MyBusinessSelectionListFilterView(requireContext()).apply {
                        titleResId = R.string.my_business_filter_by_category
                    }
                    (filterView as MyBusinessSelectionListFilterView).setMultiSelect(true)
                    // Every known category becomes a row with no icon and unchecked; which rows
                    // are selected is set separately below.
                    val categoryList = mViewModel.filters.value.processCategories
                    if (categoryList.isNotEmpty()) {
                        for (stwTemplateCategory in categoryList) {
                            (filterView as MyBusinessSelectionListFilterView).setItem(
                                FilterDate(
                                    0, stwTemplateCategory, (stwTemplateCategory as STWTemplateCategory).categoryName, false
                                )
                            )
                        }
                    }
                    val selectedItems: MutableSet<Any> = HashSet()
                    // Only the first filter entry is read; its data is taken as the list of chosen
                    // categories, and a null list leaves nothing selected.
                    if (filter.filters.isNotEmpty()) {
                        val categories = (filter.filters[0] as ProcessFilterData).data as List<STWTemplateCategory>?;
                        if (categories != null) {
                            for (category in categories) {
                                selectedItems.add(category)
                            }
                        }
                    }
                    (filterView as MyBusinessSelectionListFilterView).setSelectedList(selectedItems)
                    (filterView as MyBusinessSelectionListFilterView).setupRecyclerView()
                    mViewModel.applyFilters(ProcessOptionsAction.FIRST);
                    (mBinding.second as FrameLayout).removeAllViews();
                    (mBinding.second as FrameLayout).addView(filterView);
                }

                2 -> {
                    filterView = MyBusinessSelectionListFilterView(requireContext()).apply {
                        titleResId = R.string.my_business_filter_by_status
                    }
                    (filterView as MyBusinessSelectionListFilterView).setMultiSelect(true)
                    val filterData = filter.filters
                    // With no filter entries nothing is checked; otherwise the first entry's data
                    // holds the chosen status codes, e.g. [3, 1] checks the rows for 3 and 1 and
                    // leaves 2 unchecked.
                    val selectedFilterData = if (filterData.isEmpty()) {
                        listOf()
                    } else {
                        (filterData[0] as ProcessFilterData).data as List<Int>
                    }
                    val draftChecked = selectedFilterData.contains(3)
                    val submittedChecked = selectedFilterData.contains(2)
                    val validatedChecked = selectedFilterData.contains(1)
                    (filterView as MyBusinessSelectionListFilterView).setItem(
                        FilterDate(
                            R.drawable.ic_status_draft,
                            3,
                            getString(R.string.my_business_draft_status),
                            draftChecked
                        )
                    )
                    (filterView as MyBusinessSelectionListFilterView).setItem(
                        FilterDate(
                            R.drawable.ic_status_validated,
                            2,
                            getString(R.string.my_business_submitted_status),
                            submittedChecked
                        )
                    )
                    (filterView as MyBusinessSelectionListFilterView).setItem(
                        FilterDate(
                            R.drawable.ic_status_submitted,
                            1,
                            getString(R.string.my_business_validated_status),
                            validatedChecked
                        )
                    )
                    // Rebuilds the selection from the same flags, so for [3, 1] the set is {3, 1},
                    // matching the checked rows.
                    val hashSet: MutableSet<Any> = HashSet()
                    if (draftChecked) {
                        hashSet.add(3)
                    }
                    if (submittedChecked) {
                        hashSet.add(2)
                    }
                    if (validatedChecked) {
                        hashSet.add(1)
                    }
                    (filterView as MyBusinessSelectionListFilterView).setSelectedList(hashSet)
                    (filterView as MyBusinessSelectionListFilterView).setupRecyclerView()

                    mViewModel.applyFilters(ProcessOptionsAction.FOURTH);
                    (mBinding.second as FrameLayout).removeAllViews();
                    (mBinding.second as FrameLayout).addView(filterView);
                }
            }
            // Triggers onPrepareOptionsMenu so the menu items and title follow the editor just
            // opened.
            requireActivity().invalidateOptionsMenu()
        }
    }


    /**
     * Applies the change in viewModelScope, so the work is tied to the view model, not to this
     * view; the context is read before launch so the coroutine never calls requireContext itself.
     */
    override fun onFilterChanged(filterItem: ProcessFilterData) {
        val viewModel = mViewModel
        val context = requireContext()
        viewModel.viewModelScope.launch  {
            ProcessFilterApplier(context, filterItem, viewModel).apply()
        }
    }


    /**
     * Handles only a successful result with request code 1815 and data; anything else just goes to
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("FilterProcessFragment", "onActivityResult"),
            "MY_BUSINESS",
            "  is data null =  ${data == null}"
        )
        if (Activity.RESULT_OK == resultCode) {
            if (1815 == requestCode && data != null) {
                // The filter type sent back picks the by-name option slot to fill; 0 is used if
                // the extra is absent.
                val type =
                    data.getIntExtra("process_filter_type", 0)
                // From API 33 the typed overload is used; older releases use the untyped call.
                val contacts = if (Build.VERSION.SDK_INT >= 33) {
                    data.getParcelableArrayListExtra("selected_contacts", STWContact::class.java)
                } else {
                    data.getParcelableArrayListExtra<STWContact>("selected_contacts")
                }
                val filterData =
                    (filterView as ProcessFilterByNameOptionsView).data ?: return
                // Slots 0 to 2 are indexed below, so fewer than three options stops here without
                // refreshing the list.
                if (filterData.size < 3) return
                // A null contact list leaves every slot as it was; an empty list replaces the
                // chosen slot's filters with an empty list.
                if (contacts != null) {
                    val processFilterDataList = ArrayList<ProcessFilterData>()
                    if (contacts.isNotEmpty()) {
                        for (contact in contacts) {
                            processFilterDataList.add(
                                ProcessFilterData(
                                    processTab = mViewModel.tabIndex,
                                    type = type,
                                    data = contact
                                )
                            )
                        }
                    }
                    // Type 2 fills slot 0, type 1 slot 1, type 3 slot 2; e.g. type 1 with two
                    // contacts gives slot 1 two entries of type 1 for the current tab, and any
                    // other type changes no slot.
                    if (2 == type) {
                        val opt = filterData[0] as Filter
                        opt.filters = processFilterDataList
                    } else if (1 == type) {
                        val opt = filterData[1] as Filter
                        opt.filters = processFilterDataList
                    } else if (3 == type) {
                        val opt = filterData[2] as Filter
                        opt.filters = processFilterDataList
                    }
                }
                val filterByNameView = filterView as ProcessFilterByNameOptionsView
                if (filterData.isNotEmpty()) {
                    // The adapter gets the updated option list and redraws all rows.
                    val adapter = filterByNameView.adapter
                    adapter.items = ListUtils.copyList(filterData) as List<Filter>
                    adapter.notifyDataSetChanged()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, and the frame is looked up by id; if it is absent, the
        // exception names the missing resource.
        val root = layoutInflater.inflate(R.layout.t4ab, null as ViewGroup?, false)
        val second = root.findViewById<FrameLayout?>(R.id.t4aja)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    root.resources.getResourceName(R.id.t4aja)
                )
            )
        mBinding = ProcessFilterBinding(root as RelativeLayout, second)
        mViewModel = ViewModelProvider(this)[FilterViewModel::class.java]
        val extras = arguments
        // The tab id is only copied when arguments exist; a bundle without the key gives -1.
        if (extras != null) {
            mViewModel.tabIndex = extras.getInt("extra_tab_id", -1)
        }
        processFilterOptionsView = ProcessFilterOptionsView(requireContext())
        // Lets this fragment add to the options menu, which onPrepareOptionsMenu adjusts.
        setHasOptionsMenu(true)
        // Runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            LifecycleStartedLauncher(this@ProcessFilterFragment).run()
        }
        // Filters are reset on every view creation, with this fragment's context.
        mViewModel.resetFilters(requireContext())
        return mBinding.first as RelativeLayout
    }

    /**
     * The two menu items are opposites: while an editor is visible one shows and the other hides,
     * and the reverse otherwise; with no editor the default filter title is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val filterInputOption = menu.findItem(R.id.t4af4)
        val filterListOption = menu.findItem(R.id.t4af3)
        if (isFilterViewVisible()) {
            filterInputOption.setVisible(true)
            filterListOption.setVisible(false)
        } else {
            filterInputOption.setVisible(false)
            filterListOption.setVisible(true)
        }
        val stringId = filterView?.titleResId ?: R.string.my_business_filter_title
        val appCompatActivity = activity as AppCompatActivity?
        appCompatActivity!!.supportActionBar!!.setTitle(stringId)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        // Posts a new FilterEventSubscriber on the default event dispatcher before the base
        // onStart runs.
        EventDispatcher.getDefault().post(FilterEventSubscriber())
        super.onStart()
    }

    /**
     * False when no editor exists or when it is not VISIBLE.
     */
    fun isFilterViewVisible(): Boolean {
        return (filterView != null && filterView!!.getVisibility() == View.VISIBLE)
    }

    /**
     * An existing by-name editor is reused, keeping its adapter; the frame is cleared and refilled
     * only when no editor exists or another kind is shown.
     */
    fun showFilterByNameOptions(listOptionsByName: List<*>) {
        if ((filterView == null) || (filterView !is ProcessFilterByNameOptionsView)) {
            filterView = ProcessFilterByNameOptionsView(requireContext())
            (mBinding.second as FrameLayout).removeAllViews()
            (mBinding.second as FrameLayout).addView(filterView)
        }
        // Two separate FilterSelectionListener instances, each holding this fragment, are passed
        // along with the options and the value 3.
        filterView?.titleResId = R.string.my_business_filter_by_name
        (filterView as ProcessFilterByNameOptionsView).setFilterData(
            listOptionsByName as List<Filter?>,
            3,
            FilterSelectionListener(this),
            FilterSelectionListener(this)
        )

        mViewModel.applyFilters(ProcessOptionsAction.THIRD);
    }
}
