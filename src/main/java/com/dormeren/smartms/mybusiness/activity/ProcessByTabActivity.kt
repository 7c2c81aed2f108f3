/*
 * Shows one tab's processes, either as the process list or as the filter screen, in the same
 * container, chosen from the intent extras and switched later by the list's callbacks and the menu
 * items. The tab id and name read in onCreate reach each fragment through its arguments, and a
 * missing or non-positive id closes the screen at once. onPrepareOptionsMenu reads isSearchMode
 * and the two fragment fields to show the search field and to enable the back callback, so code
 * that changes them calls invalidateOptionsMenu. Every event on the shared view model's flow goes
 * to a new ProcessByTabEffectHandler for as long as the lifecycle scope runs.
 */
package com.dormeren.smartms.mybusiness.activity

import databinding.ActivityProcessByTabBinding
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.process3.Holder
import app.processform.ProcessByTabBackCallback
import app.processform.ProcessByTabEffectHandler
import app.mybusiness2.MyBusinessCallback
import app.mybusiness2.FilterSelectionListener
import app.mybusiness2.ProcessFilterFragment
import app.mybusiness2.ProcessTabListFragment
import app.mybusiness2.NewProcessChooser
import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity
import app.process3.ProcessOptionsAction
import app.process3.SharedFlowViewModel
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.commit
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

/**
 * The list fragment reaches this activity's filter, favourite and add handlers because it is given
 * the activity as its tabCallback.
 */
class ProcessByTabActivity : OpenIdActivity(), MyBusinessCallback {

    private lateinit var mBinding: ActivityProcessByTabBinding


    //Search

    lateinit var mSearchView: SearchView

    /**
     * onPrepareOptionsMenu uses this to show or hide the search item; within this class only
     * resetSearchState writes it, and only to false.
     */
    var isSearchMode = false

    /**
     * Null when the list was shown first; once created it is never set back to null here, so it
     * stays under a list added later.
     */
    var filterFragment: ProcessFilterFragment? = null
    /**
     * Null while only the filter screen shows; onFilterClick clears it after removing the
     * fragment.
     */
    private var processFragment: ProcessTabListFragment? = null

    /**
     * The default true is never used: with no extras tabId stays -1 and the activity finishes, and
     * with extras but no flag this becomes false, so the filter screen opens.
     */
    private var showResult = true

    /**
     * -1 means no id was given; any value of 0 or below makes onCreate finish.
     */
    var tabId: Int = -1
    private var tabName: String = ""

    private val viewModel: SharedFlowViewModel by viewModels()
    /**
     * Starts enabled and is registered at the end of onCreate; updateOnBackPressedEnable is the
     * only place that changes its enabled state.
     */
    private val backPressedCallback = ProcessByTabBackCallback(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityProcessByTabBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        intent.extras?.let { bundle ->
            tabId = bundle.getInt("extra_tab_id", -1)
            bundle.getString("extra_tab_name")?.let { tabName = it }
            showResult = bundle.getBoolean("extra_show_result", false)
        }

        // Example: extras holding only a tab name give tabId -1, so a warning is logged and the
        // screen closes.
        if (tabId <= 0) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessByTabActivity", "onCreate"),
                "MY_BUSINESS",
                "can not open activity : mTabId <= 0"
            )
            // The return is needed because finish does not stop onCreate, and nothing below should
            // run without a valid tab.
            finish()
            return
        }

        setSupportActionBar(mBinding.toolbarMain as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // Both branches pass the tab id, but only the list also gets the tab name; each fragment
        // has its own tag.
        if (showResult){
            processFragment = ProcessTabListFragment()
            processFragment?.tabCallback = this
            val bundle = Bundle().apply {
                putInt("extra_tab_id", tabId)
                putString("extra_tab_name", tabName)
            }
            processFragment!!.arguments =  bundle

            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(
                    R.id.container_main,
                    processFragment!!,
                    "tag_my_business_process_by_tab_fragment"
                )
            }
        }else{
            filterFragment = ProcessFilterFragment()
            val bundle = Bundle().apply {
                putInt("extra_tab_id", tabId)
            }
            filterFragment!!.arguments =  bundle

            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(
                    R.id.container_main,
                    filterFragment!!,
                    "tag_my_business_filter_process_fragment"
                )
            }
        }

        // Back is enabled at first whichever fragment was added; onPrepareOptionsMenu may change
        // this after the menu is built.
        updateOnBackPressedEnable(true)
        invalidateOptionsMenu()


        lifecycleScope.launch {
            // Each emitted event must be a Holder, or the cast throws and ends the collection.
            viewModel.eventFlow.collect { ProcessByTabEffectHandler(this@ProcessByTabActivity).handle(it as Holder) }
        }

        // Bound to this lifecycle owner, so the callback only takes part while the activity is
        // started and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this@ProcessByTabActivity, backPressedCallback)


    }

    /**
     *  OVERRIDDEN OPTION MENU
     */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessByTabActivity", "onCreateOptionsMenu"),
            "MY_BUSINESS",
            "onCreateOptionsMenu"
        )
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // mSearchView is only set here, so onPrepareOptionsMenu and onFilterClick depend on the
        // menu having been created first.
        mSearchView = searchItem.actionView as SearchView
        mSearchView.setIconifiedByDefault(false)
        mSearchView.requestFocus()
        // With no width limit the expanded field can fill the toolbar.
        mSearchView.maxWidth = Int.MAX_VALUE

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Filtering happens on every change of text; while the filter screen shows there
                // is no list, so the text is ignored.
                processFragment?.searchData(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting only drops focus, since the list already matches the text typed.
                mSearchView.clearFocus()
                return true
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // filter result
            R.id.action_refresh -> {
                // Does nothing unless a filter fragment exists.
                filterFragment?.let {
                    // Example: a filter view titled my_business_filter_my_tasks gives 6,
                    // my_business_filter_previous gives 7, and any other title or no filter view
                    // gives 0.
                    val tabType = it.filterView?.titleResId?.let { titleResId ->
                        when (titleResId) {
                            R.string.my_business_filter_my_tasks -> 6
                            R.string.my_business_filter_previous -> 7
                            else -> 0
                        }
                    } ?: 0


                    // Filters are applied only when fillFilterParams returns true; on false the
                    // filter view stays as it is.
                    it.filterView?.let { filterView ->
                        if (filterView.fillFilterParams(
                                tabType,
                                FilterSelectionListener(
                                    it
                                )
                            )
                        ) {
                            it.mViewModel.applyFilters(ProcessOptionsAction.FIFTH)

                            // update ui
                            (it.mBinding.second as FrameLayout).removeAllViews()
                            it.filterView = null
                            (it.mBinding.second as FrameLayout).addView(
                                it.processFilterOptionsView
                            )
                            it.mViewModel.resetFilters(it.requireContext())

                            // The menu is rebuilt so onPrepareOptionsMenu can read
                            // isFilterViewVisible again and set back handling.
                            invalidateOptionsMenu()
                        }
                    }

                }
                return true
            }
            R.id.action_show_result -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessByTabActivity", "showFilterResult"),
                    "MY_BUSINESS",
                    "show Filter Result, isSearchMode = " + isSearchMode
                )
                // The list is added on top of the filter fragment in the same container, not in
                // place of it, so the filter fragment is kept and still referenced.
                processFragment = ProcessTabListFragment()
                updateOnBackPressedEnable(true)
                processFragment!!.tabCallback = this
                val bundle = Bundle().apply {
                    putInt("extra_tab_id", tabId)
                    putString("extra_tab_name", tabName)
                }
                processFragment!!.arguments =  bundle

                supportFragmentManager.commit {
                    setReorderingAllowed(true)
                    add(
                        R.id.container_main,
                        processFragment!!,
                        "tag_my_business_process_by_tab_fragment"
                    )
                }




                return true
            }
            android.R.id.home -> {
                // Going through the dispatcher lets backPressedCallback handle Up in the same way
                // as the back key when it is enabled.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val searchMenu = menu?.findItem(R.id.action_search)
        searchMenu?.let {
            it.isVisible = isSearchMode

            mSearchView.visibility = if (isSearchMode) View.VISIBLE else View.GONE
            if (isSearchMode) {
                updateOnBackPressedEnable(true)
                mSearchView.requestFocus()
            } else {
                // Outside search mode back stays enabled only while the filter fragment reports
                // its filter view as visible.
                updateOnBackPressedEnable((filterFragment?.isFilterViewVisible() == true))
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both fragments receive each result; a fragment that is null gets nothing.
        filterFragment?.onActivityResult(requestCode, resultCode, data)
        processFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The tab list's filter icon: leaves search mode, drops the process list and shows the filter
     * screen in its place (the filter body of the list's old R8 click listener, SortFilterClickListener
     * kind 1, on this activity's own fragments and container).
     */
    override fun onFilterClick() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ProcessTabListFragment", "onClickMenuFilterProcess"),
            "MY_BUSINESS",
            "click on Filter Process option"
        )
        // Also clears the list's search before that list is removed.
        resetSearchState()
        processFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        processFragment = null
        // This value only lasts when a filter fragment already exists; a new one below turns back
        // on again.
        updateOnBackPressedEnable(mSearchView.visibility == View.VISIBLE && filterFragment != null)
        // When the list had been added over an existing filter fragment, removing the list shows
        // that fragment again and no new one is made.
        if (filterFragment == null) {
            filterFragment = ProcessFilterFragment()
            updateOnBackPressedEnable(true)
            filterFragment!!.arguments = Bundle().apply {
                putInt("extra_tab_id", tabId)
            }
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add(
                    R.id.container_main,
                    filterFragment!!,
                    "tag_my_business_filter_process_fragment"
                )
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * The tab list's favourite icon: the list turns to the tab's favourite processes only (its icon
     * filled), or back to all of them, and is loaded again.
     */
    override fun onFavoriteClick() {
        processFragment?.let {
            // favoriteMode toggles between 0 (all processes) and 1 (favourites only).
            it.mViewModel.favoriteMode = if (it.mViewModel.favoriteMode == 0) 1 else 0
            it.mViewModel.loadProcesses(this)
        }
    }

    override fun onAddClick() {
        // The activity is passed as both the context and the callback.
        NewProcessChooser.show(this, this)
    }

    /** R.id.createNewMeeting opens the meeting-room creation screen; any other id creates a process. */
    override fun onAddClick(actionId: Int) {
        if (actionId == R.id.createNewMeeting) {
            startActivity(Intent(this, CreateMeetingRoomActivity::class.java))
        } else {
            onAddClick()
        }
    }

    /**
     * Public so other code can leave search mode; invalidating the menu hides the search field
     * through onPrepareOptionsMenu.
     */
    fun resetSearchState() {
        isSearchMode = false
        processFragment?.resetSearch()
        invalidateOptionsMenu()
    }


    override fun sidePaddingViews(): MutableList<View> {
        return mutableListOf(mBinding.toolbarMain,mBinding.containerMain)
    }

    fun updateOnBackPressedEnable(isEnable: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessByTabActivity", "updateOnBackPressedEnable"),
            "MY_BUSINESS",
            "isEnable= $isEnable",
        )
        // Each change is logged before it is set.
        backPressedCallback.isEnabled = isEnable
    }


}
