/*
 * Shows the user's My Rules packages in a divided vertical list and keeps it current. It registers
 * with the rules manager in onCreate and unregisters in onDestroy. Each change notice rebuilds the
 * adapter from a fresh package list. A back-press callback is added on resume and removed on
 * pause, but only for instances built with the secondary constructor. cancelSearch closes search
 * mode and puts back the add button, the back handling and the action bar state.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import events.MainEvent
import text.StringFormatter
import app.messaging2.RulesPackageSearchViewListener
import app.template.download.TaskExecutor
import app.util.Side
import app.util.SidePaddingListener
import app.util.LanguageUtil
import app.util.UiHelpers
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesManager
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesPackageListListener
import com.dormeren.smartms.ui.activity.ExtraMainActivity
import com.dormeren.smartms.ui.view.BaseSearchView
import com.dormeren.smartms.ui.view.PopupItemClickCallback
import ui.myrules.MultiFilter
import ui.myrules.RulesPackageAdapter

/**
 * The no-argument constructor leaves back-press registration off. Lifecycle and list hooks are
 * final, so subclasses cannot change this flow.
 */
open class MyRulesPackageListFragment() : BaseFragment(), STWMyRulesPackageListListener {
    lateinit var recyclerView: RecyclerView
    lateinit var containerLayout: LinearLayout
    @JvmField var packageAdapter: RulesPackageAdapter? = null
    lateinit var addButton: FloatingActionButton
    lateinit var searchView: BaseSearchView
    /**
     * Set only by the secondary constructor. onResume and onPause both check it.
     */
    var canRegisterBackPressCallback: Boolean = false
    val backPressCallback = MyRulesBackPressedCallback(this)
    val callbackDispatcher = RulesPackageSearchViewListener(this)
    /**
     * The mode argument is not read. Calling this constructor only enables back-press
     * registration.
     */
    constructor(mode: Int) : this() {
        this.canRegisterBackPressCallback = true
    }
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates the contact-list layout and takes the list, add button, status button and
        // container from its ids.
        val view = inflater.inflate(R.layout.fragment_contactlist, container, false)
        recyclerView = view.findViewById<View>(R.id.fragment_contactlist_recyclerView) as RecyclerView
        addButton = view.findViewById(R.id.fragment_contactlist_floatingButton)
        operationalStatusButton = view.findViewById(R.id.fragmentContactsListOperationalStatusButton)
        containerLayout = view.findViewById(R.id.fragmentContactsListContainer)
        return view
    }
    /**
     * Fetches the package list again and installs a new adapter each time it runs. Any filter held
     * by the previous adapter is therefore dropped when onPackageListChanged calls this.
     */
    final override fun initData() {
        val myRulesRepository = STWMyRulesManager.getInstance()
        val userRules = myRulesRepository.getMyRulesPackageList(context)
        val adapter = RulesPackageAdapter(context, userRules)
        packageAdapter = adapter
        adapter.executor = TaskExecutor(this)
        recyclerView.adapter = adapter
    }
    final override fun initEvent() {
        // The floating button's click listener is built with this fragment.
        addButton.setOnClickListener(MyRulesSearchClickListener(this))
    }
    /**
     * setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
     */
    final override fun initView() {
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = mLayoutManager
        applyLayoutDirectionMargins()
    }
    /**
     * Returns the fixed type code 8 to BaseFragment.
     */
    final override fun getFragmentType(): Int {
        return 8
    }
    final override fun handleEvent(event: MainEvent) {}
    final override fun getMenuItems(): List<Int>? = null
    final override fun menuItemClickOption(): PopupItemClickCallback? {
        return null
    }
    /**
     * Reapplies the side padding after a configuration change, such as a locale switch that can
     * flip the layout direction.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLayoutDirectionMargins()
    }
    /**
     * Registering here and unregistering in onDestroy keeps the manager's reference to this
     * fragment matched to the fragment's lifetime.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myRulesRepository = STWMyRulesManager.getInstance()
        myRulesRepository.registerPackageListUpdatesListener(this)
    }
    final override fun onDestroy() {
        val myRulesRepository = STWMyRulesManager.getInstance()
        myRulesRepository.unregisterPackageListUpdatesListener(this)
        super.onDestroy()
    }
    /**
     * Runs initData on each notice, so every change rebuilds the whole list.
     */
    final override fun onPackageListChanged() {
        STWLoggerHelper.LOGGER.d(
            Pair.create<String?, String?>(
                "MyRulesPackageListFragment",
                "onPackageListChanged"
            ), "SETTINGS|SETTINGS_USER", "refresh My Rules package list"
        )
        initData()
    }

    final override fun onPause() {
        super.onPause()
        StringFormatter.appendAndLog(
            StringBuilder("canRegisterBackPressCallBackLocally: "),
            canRegisterBackPressCallback,
            STWLoggerHelper.LOGGER,
            Pair.create(
                "MyRulesPackageListFragment",
                "onResume"
            ), "SETTINGS|SETTINGS_USER"
        )
        // Removal happens on every pause, so the callback is active only while this fragment is
        // resumed.
        if (canRegisterBackPressCallback) {
            unregisterToBackPressedCallback()
        }
    }
    final override fun onResume() {
        super.onResume()
        StringFormatter.appendAndLog(
            StringBuilder("canRegisterBackPressCallBackLocally: "),
            canRegisterBackPressCallback,
            STWLoggerHelper.LOGGER,
            Pair.create(
                "MyRulesPackageListFragment",
                "onResume"
            ), "SETTINGS|SETTINGS_USER"
        )
        if (canRegisterBackPressCallback) {
            registerToBacKPressedCallback()
        }
    }
    /**
     * The callback is added without a lifecycle owner, so it stays registered until remove() is
     * called in unregisterToBackPressedCallback.
     */
    final override fun requestBackPressCallBack() {
        requireActivity().onBackPressedDispatcher.addCallback(backPressCallback)
    }
    final override fun unregisterToBackPressedCallback() {
        backPressCallback.remove()
    }
    fun applyLayoutDirectionMargins() {
        UiHelpers.applySystemBarPaddingNoBottom(recyclerView)
        // The padded side follows the layout direction: LEFT in right-to-left locales, RIGHT
        // otherwise.
        val gravity = if (LanguageUtil.isRightToLeftLocale()) {
            Side.LEFT
        } else {
            Side.RIGHT
        }
        // Converts 18 dp to pixels. For example, a density of 2.0 gives 36 px and 1.5 gives 27 px.
        val horizontalPadding =
            (18f * requireContext().resources.displayMetrics.density).toInt()
        // The side-padding insets listener is installed only on API 35 and above. On older
        // releases only the system bar padding above applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(
                containerLayout,
                SidePaddingListener(gravity, horizontalPadding)
            )
        }
    }
    /**
     * Leaves search mode. It requires the fragment to be attached to an AppCompatActivity,
     * otherwise the cast below throws.
     */
    fun cancelSearch() {
        STWLoggerHelper.LOGGER.i(
            Pair(
                "MyRulesPackageListFragment",
                "cancelSearch"
            ),
            "MY_BUSINESS", "CANCEL_SEARCH"
        )
        packageAdapter?.let {
            // Runs the adapter's filter with an empty query, replacing the last search term.
            MultiFilter(it, 1).filter("")
        }
        addButton.show()
        searchView.hideSearch()
        // Turns off the back callback so later back presses go to the next handler instead of
        // closing search again.
        backPressCallback.isEnabled = false
        (activity as AppCompatActivity).supportActionBar?.let {
            // Outside ExtraMainActivity the action bar is hidden if it is showing. Inside
            // ExtraMainActivity it stays visible and gets its up arrow back.
            if (activity !is ExtraMainActivity) {
                if (it.isShowing)
                    it.hide()
            } else
                it.setDisplayHomeAsUpEnabled(true)
        }
    }
}
