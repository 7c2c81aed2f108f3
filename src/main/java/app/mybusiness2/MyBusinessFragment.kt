/*
 * Hosts two list pages, templates and processes, in a non-swipeable pager driven by a two-tab
 * switch view, and holds the search and back-press behaviour shared by both. onViewCreated builds
 * the pages and adapter once, registers MyBusinessCallbacks on the child fragment manager, and
 * picks the starting tab from an intent extra or a stored preference. performSearch installs a
 * search view in the action bar and raises the view model's loading flag; cancelSearch resets both
 * lists' search state, lowers the flag and restores the action bar. The back-press callback is
 * added to the activity dispatcher and removed again, together with backPressJob, in
 * unregisterToBackPressedCallback.
 */
package app.mybusiness2

import app.messaging2.ProcessSearchViewListener
import com.dormeren.smartms.R
import app.util.LanguageUtil
import preferences.PreferenceHelper
import app.util.Side
import app.util.SidePaddingListener as SideInsetsListener
import app.util.UiHelpers
import app.attachment2.FragmentListAdapter
import app.contact.listeners.SwitchSelectionListener
import app.databinding.ComposeContainerBaseBinding
import app.process3.LoadingViewModel
import app.settings.BaseFragment
import app.settings.BaseFragment2
import app.config7.AppConfig
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.ui.view.BaseSearchView
import com.dormeren.smartms.ui.view.LockableViewPager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * canRegisterBackPressLocally decides whether onResume and onPause register and drop the back
 * handling themselves; when false, they leave the callback and backPressJob untouched.
 */
class MyBusinessFragment(private val canRegisterBackPressLocally: Boolean = false) :
    BaseFragment2(), SwitchSelectionListener {
    /**
     * Created in onViewCreated and kept across view recreation; onDestroy uses its count to find
     * and remove the pager's child fragments, then clears it.
     */
    private var pagerAdapter: FragmentListAdapter? = null

    var binding : ComposeContainerBaseBinding? = null

    /**
     * Both list fragments are created together with pagerAdapter; the back handler, the add button
     * and MyBusinessCallbacks dereference them with !!, so they are expected to be set once
     * onViewCreated has run.
     */
    var processListFragment: ProcessListFragment? = null

    var templateListFragment: TemplateListFragment? = null
    var searchView: BaseSearchView? = null
    /**
     * Coroutine started by MyBusinessCallbacks once both pages are resumed;
     * unregisterToBackPressedCallback cancels and nulls it so the next double resume starts a
     * fresh one.
     */
    var backPressJob: Job? = null

    internal val viewModel: LoadingViewModel by viewModels()


    /**
     * Enabled from creation, but it only takes effect while requestBackPressCallBack has added it
     * to the activity's dispatcher. The current pager page picks the list it acts on: page 0 the
     * template list, page 1 the process list; any other page does nothing.
     */
    @JvmField val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "back pressed handled")
            if (binding?.viewPager?.currentItem == 0) {
                // An active search is always ended first, before any navigation inside the list.
                if (binding?.viewPager?.currentItem == 0 &&
                    templateListFragment!!.mAdapter.isSearching
                ) {
                    LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "cancel search")
                    cancelSearch()
                } else if (binding?.viewPager?.currentItem == 0 &&
                    !templateListFragment!!.mAdapter.isSearching &&
                    (templateListFragment!!.mAdapter.group == 0 && !templateListFragment!!.mAdapter.isExternal)
                ) {
                    // With no search, group 0 and a non-external adapter, the template list shows
                    // its alert dialog instead of navigating; it runs in lifecycleScope, which is
                    // cancelled when the fragment is destroyed.
                    LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "popup alert")
                    lifecycleScope.launch {
                        templateListFragment!!.showAlertDialog()
                    }
                } else {
                    // Any other template state, such as a group other than 0 or an external list,
                    // refreshes the groups through updateGroups(false).
                    LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "update templates")
                    templateListFragment!!.updateGroups(false)
                }
            } else if (binding?.viewPager?.currentItem == 1) {
                if (binding?.viewPager?.currentItem == 1 &&
                    processListFragment!!.mAdapter.searching
                ) {
                    LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "cancel search")
                    cancelSearch()
                } else {
                    LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "processes onBackPressed")
                    // A false return means the process list did not consume the press, so its
                    // views are refreshed instead.
                    if (!processListFragment!!.onBackPressed()) {
                        LOGGER.d(Pair.create("MyBusinessFragmentKt", "onBackPressedCallback"), "MY_BUSINESS", "update process tabs")
                        processListFragment!!.updateViews()
                    }
                }
            }
        }
    }

    fun applyEdgePadding() {
        // Called from onViewCreated and again after each configuration change.
        UiHelpers.applySystemBarPaddingToAll(binding?.contentContainer, binding?.switchView)
        binding?.headerLayout?.let { headerLayout ->
            val side = if (LanguageUtil.isRightToLeftLocale()) Side.LEFT else Side.RIGHT
            // Window insets are only handled here on API 35 and above
            if (Build.VERSION.SDK_INT >= 35) {
                // The listener insets the header on the end side: LEFT for right-to-left locales,
                // RIGHT otherwise. Below API 35 the header gets no listener.
                ViewCompat.setOnApplyWindowInsetsListener(headerLayout, SideInsetsListener(side, 0))
            }
        }
    }

    /**
     * Undoes performSearch: it clears the search state in both lists, reloads them unfiltered,
     * detaches and hides the search view, lowers isLoading and restores the action bar. If either
     * list is null, its reset is simply skipped.
     */
    fun cancelSearch() {
        binding?.addButton?.hide()
        processListFragment
            ?.let {
                LOGGER.i(Pair.create("ProcessListFragmentKt", "cancelSearch"), "MY_BUSINESS", "cancel search -> getAllProcesses")
                it.mAdapter.searching = false
                it.mAdapter.searchQuery = ""
                // The adapter flags are set before loadProcesses(null), the reload logged as
                // getAllProcesses, so that the reload sees them.
                it.mAdapter.expandAllByDefault = true
                it.loadProcesses(null)
            }

        templateListFragment
            ?.let { templateListFragment ->
                templateListFragment.mAdapter.searchText = ""
                templateListFragment.mAdapter.isSearching = false
                templateListFragment.filterQuery = null
                LOGGER.d(Pair.create("TemplateListFragmentKt", "cancelSearch, haveFavoriteProcesses = ${templateListFragment.hasFavoriteProcesses()}"), "MY_BUSINESS", "Add header view")
                // The favourite header is re-shown only when favourites exist; otherwise this
                // method does not touch it.
                if(templateListFragment.hasFavoriteProcesses())
                    templateListFragment.updateFavoriteHeader(true)

                templateListFragment.loadTemplates()
                // initialState is set only after loadTemplates has been called.
                templateListFragment.mAdapter.initialState = true
            }

        // Detaching first keeps hideSearch from reaching ProcessSearchViewListener, which treats a
        // hide as a cancel and would call back into this method.
        searchView?.setSearchListener(null)
        searchView?.hideSearch()
        viewModel.isLoading.update { false }
        (activity as AppCompatActivity?)?.supportActionBar?.let { actionBar ->
            if (activity is ExtraMainActivity) {
                // Mirrors performSearch: in ExtraMainActivity the bar stays and its title comes
                // back; elsewhere the bar that was shown for the search is hidden again.
                actionBar.setDisplayShowTitleEnabled(true)
            } else if (actionBar.isShowing) {
                actionBar.hide()
            }
        }
    }

    override fun getFragmentType(): Int = 3

    override fun initEvent() {
        binding?.switchView?.setOnSwitchListener(this)
        binding?.switchView?.let {
            // The switch view's right container is always hidden on this screen.
            it.findViewById<LinearLayout>(R.id.layout_right_container).visibility = View.GONE
        }
        binding?.addButton?.setOnClickListener{
            // Page 1 starts a new process. Page 0 creates a template folder only with write
            // permission, and otherwise shows a short warning. Any other page does nothing.
            when (binding?.viewPager?.currentItem) {
                1 -> processListFragment!!.startNewProcess()
                0 ->    if (UiHelpers.hasWritePermission(context))
                    templateListFragment!!.createFolder()
                else
                    Toast.makeText(context, getString(R.string.warning_no_permission), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun initView() {
        mOperationStatusButton = binding?.statusButton
        // Only landscape is set here; portrait keeps the layout's own orientation until
        // onConfigurationChanged sets it explicitly.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding?.headerLayout?.orientation = LinearLayout.HORIZONTAL
        }
    }

    override fun onCancelSearch() : Boolean{
        // Only an open, visible search is cancelled; the base class result is returned either way.
        if (searchView?.visibility == View.VISIBLE) {
            cancelSearch()
        }
        return super.onCancelSearch()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding?.headerLayout?.orientation = LinearLayout.HORIZONTAL
        } else {
            binding?.headerLayout?.orientation = LinearLayout.VERTICAL
        }
        // Re-run after each orientation change so the header and bars get their insets again.
        applyEdgePadding()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = ComposeContainerBaseBinding.inflate(inflater,container,false)
        return binding?.root
    }
    @SuppressLint("CommitTransaction")
    override fun onDestroy() {
        // For each position from 0 up to count, the child is looked up by tag and must be a
        // BaseFragment, since the cast throws otherwise. Its popup is dismissed and the child is
        // removed; a missing child is only logged.
        pagerAdapter?.let { pagerAdapter ->
            LOGGER.d(Pair.create("MyBusinessFragmentKt", "removeFragment"), "MY_BUSINESS", "remove fragment")
            var i = 0
            val size = pagerAdapter.count
            while (i < size) {
                // Tag under which the pager adapter registers its fragments
                (childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$i")
                    ?.run {
                        this as BaseFragment
                        dismissPopupMenu()
                        // commitAllowingStateLoss is used because onDestroy can run after the
                        // state is saved, when a plain commit would throw.
                        this@MyBusinessFragment.childFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                    }
                    ?: LOGGER.w(Pair.create("MyBusinessFragmentKt", "removeFragment"), "MY_BUSINESS", "fragment is null")
                    )
                i++
            }
        } ?: LOGGER.w(Pair.create("MyBusinessFragmentKt", "removeFragment"), "MY_BUSINESS", "mFragmentPagerAdapter is null")
        // Clearing the adapter makes a later onViewCreated on this instance build fresh pages.
        pagerAdapter = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        LOGGER.i(Pair.create("MyBusinessFragmentKt", "onPause"), "MY_BUSINESS", "canRegisterBackPressCallBackLocally: $canRegisterBackPressLocally")
        // With canRegisterBackPressLocally set, back handling is active only between onResume and
        // onPause.
        if(canRegisterBackPressLocally)
            unregisterToBackPressedCallback()
    }

    override fun onResume() {
        super.onResume()
        LOGGER.i(Pair.create("MyBusinessFragmentKt", "onResume"), "MY_BUSINESS", "canRegisterBackPressCallBackLocally: $canRegisterBackPressLocally")
        if(canRegisterBackPressLocally)
            registerToBacKPressedCallback()
    }

    override fun onSwitchSelected(position: Int) {
        // Positions other than 0 and 1 are ignored.
        when (position) {
            0 -> {
                LOGGER.i(Pair.create("MyBusinessFragmentKt", "onSwitch"), "MY_BUSINESS", "Switch: SWITCH_LEFT to Activity")
                binding?.viewPager?.currentItem = 0
            }
            1 -> {
                LOGGER.i(Pair.create("MyBusinessFragmentKt", "onSwitch"), "MY_BUSINESS", "Switch: SWITCH_RIGHT to Processes")
                binding?.viewPager?.currentItem = 1

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.switchView?.apply {
            setLeftText(R.string.process_tab_itinerant)
            setRightText(R.string.process_tab_in)
            setRightTabNum("")
            setLeftTabNum("")
        }
        binding?.viewPager?.let {
            // Swiping is disabled, so pages change only through the switch view and
            // setCurrentItem.
            var s = it as LockableViewPager
            s.setSwipeEnabled(false)
        }
        // A limit of 2 keeps both pages attached so they resume together, which
        // MyBusinessCallbacks waits for.
        binding?.viewPager?.offscreenPageLimit = 2

        // The pages, adapter and lifecycle callbacks are created only when no filled adapter
        // exists. A recreated view therefore reuses the same fragments, and the callbacks are
        // registered once per adapter.
        if (pagerAdapter == null || pagerAdapter!!.count == 0) {
            LOGGER.i(Pair.create("MyBusinessFragmentKt", "initViewPager"), "MY_BUSINESS", "mFragmentPagerAdapter is null : initialize Pager Adapter")
            templateListFragment = TemplateListFragment()
            processListFragment = ProcessListFragment()
            // Registered non-recursively, so only direct children of this fragment report their
            // resumes.
            childFragmentManager.registerFragmentLifecycleCallbacks(MyBusinessCallbacks(this), false)
            // The process list is added to the adapter before the template list.
            pagerAdapter = FragmentListAdapter(childFragmentManager).apply {
                if (processListFragment != null) {
                    fragments.add(processListFragment!!)
                }
                if (templateListFragment != null) {
                    fragments.add(templateListFragment!!)
                }
            }
        }
        binding?.viewPager?.setAdapter(pagerAdapter)
        context?.let { context ->
            val defaultTab = PreferenceHelper.getDefaultPreferences(context).getInt(
                "setting_options_default_page_index_for_my_business",
                AppConfig.defaultTimeout
            )
            // The stored page index falls back to AppConfig.defaultTimeout when the preference is
            // unset.
            binding?.viewPager?.setCurrentItem(defaultTab)

            val extras = activity?.intent?.extras
            // The out-tab extra applies only when it is present and equals 30. It is removed so
            // that it applies once; in that case the stored default is used only for the initial
            // setCurrentItem.
            if (extras != null && extras.get("should_go_to_my_business_out_tab") != null && extras.getInt("should_go_to_my_business_out_tab") == 30) {
                LOGGER.d(Pair.create("MyBusinessFragmentKt", "needToSwitchToProcessListTab"), "APPLICATION", "should display process list")
                activity?.intent?.removeExtra("should_go_to_my_business_out_tab")
                switchToOutTab()
            } else {
                // A default of 0 goes through switchToOutTab and 1 switches the header to tab 1;
                // any other value leaves only the earlier setCurrentItem.
                when (defaultTab) {
                    0 -> switchToOutTab()
                    1 -> {
                        LOGGER.i(Pair.create("MyBusinessFragmentKt", "onChanged"), "MY_BUSINESS", " switch to resource tab ")
                        binding?.switchView?.switchToTab(1)
                    }
                    else -> {}
                }
            }
        }
        val unreadProcessesCountObserver = Observer<Int> { count ->
        }
        context?.let {
            // Observed with viewLifecycleOwner, so the observation ends together with this view.
            viewModel.getUnreadProcessesCount(it).observe(viewLifecycleOwner, unreadProcessesCountObserver)
        }
        applyEdgePadding()
        // super.onViewCreated runs last, after the pages and padding are set up.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun requestBackPressCallBack() {
        LOGGER.d(Pair.create("MyBusinessFragmentKt", "registerToBacKPressedCallback"), "MY_BUSINESS", "start handle back pressed")
        // Added without a lifecycle owner, so it stays registered until
        // unregisterToBackPressedCallback removes it.
        val backPressDispatcher = requireActivity().onBackPressedDispatcher
        backPressDispatcher.addCallback(backPressCallback)
    }

    override fun unregisterToBackPressedCallback() {
        LOGGER.d(Pair.create("MyBusinessFragmentKt", "unregisterToBackPressedCallback"), "MY_BUSINESS", "stop handle back pressed")
        backPressCallback.remove()
        // Cancelling and nulling backPressJob lets MyBusinessCallbacks start a new one the next
        // time both pages resume.
        backPressJob?.cancel()
        backPressJob = null
    }

    fun performSearch() {
        LOGGER.i(Pair.create("MyBusinessFragmentKt", "performSearch"), "MY_BUSINESS", "Search Button is pressed")
        (activity as AppCompatActivity?)?.supportActionBar
            ?.let { actionBar ->
                searchView = activity?.let { BaseSearchView(it) }
                // Each call builds a new BaseSearchView that fills the action bar. In
                // ExtraMainActivity the title is hidden, and cancelSearch shows it again.
                actionBar.apply {
                    setCustomView(searchView, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
                    show()
                    if (activity is ExtraMainActivity) {
                        setDisplayShowTitleEnabled(false)
                    }
                    invalidateOptionsMenu()
                }

                searchView?.apply {
                    openSearch()
                    // isLoading stays true until cancelSearch lowers it; the add button shown here
                    // is hidden there again.
                    viewModel.isLoading.update { true }
                    setHintLabel(getString(R.string.search_mission_hint))
                    // Back and hide cancel the search; typed text filters the process and template lists.
                    setSearchListener(ProcessSearchViewListener(this@MyBusinessFragment))
                    binding?.addButton?.show()
                }
            }
    }
    /**
     * The template list's favourite header (collectProcessFilterData): shown while favourite templates
     * exist and no search runs (performSearch raises the loading flag, cancelSearch lowers it and
     * restores the header itself), hidden otherwise.
     */
    fun updateFavoriteFilter(hasFavorites: Boolean, isLoading: Boolean) {
        // For example, favourites present during a search (isLoading true) give false, so the
        // header is hidden.
        templateListFragment?.updateFavoriteHeader(hasFavorites && !isLoading)
    }

    fun switchToOutTab() {
        LOGGER.i(Pair.create("MyBusinessFragmentKt", "onChanged"), "MY_BUSINESS", " switch to out tab ")
        binding?.switchView?.switchToTab(0)
    }
}
