/*
 * Shows a channel's group details by hosting ContactGroupDetailsFragment under a toolbar that
 * holds a channel switch. onCreate reads the intent extras into groupId, isChannelVisitor and
 * groupName, then builds the fragment and wires its toolbar callback. The switch is checked when a
 * call with id "group:<groupId>" exists, and each toggle is forwarded to the view model. Group
 * membership from the contact API shows or hides the switch and sets menuReady, which
 * onPrepareOptionsMenu reads to decide whether to keep or rebuild the menu. Each emission of the
 * allowed-features flow invalidates the menu, so it is prepared again.
 */
package com.dormeren.smartms.contact.activity

import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.SwSwitch as SwSwitchKt
import com.dormeren.smartms.ui.view.ToggleStateListener
import contact.ContactGroupDetailsFragment
import app.databinding.ActivityHeaderBinding
import events.MainEvent
import lifecycle.collectLifecycleFlow
import app.res.DrawableLoader
import app.contact.ui.ChannelDetailsCallback
import viewmodel.ChannelContactDetailsViewModel

class ChannelContactDetailsActivityKt : BaseActivity() {
    internal lateinit var mBinding: ActivityHeaderBinding
    private lateinit var mContactGroupDetailsFragment: ContactGroupDetailsFragment
    /**
     * Starts at 0 and stays 0 when the intent has no extras; initResolver overwrites it with
     * getLong, which also yields 0 for a missing key.
     */
    private var groupId: Long? = 0
    private var isChannelVisitor = false
    private var groupName: String? = null
    /**
     * Action view of the switch menu item, null until onPrepareOptionsMenu first inflates the
     * menu, so setGroupRegistered calls made earlier do not change it.
     */
    private var switchView: SwSwitchKt? = null
    /**
     * Set only by setGroupRegistered; true lets onPrepareOptionsMenu keep an already inflated menu
     * instead of clearing it.
     */
    internal var menuReady = false

    private val viewModel: ChannelContactDetailsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityHeaderBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        STWLoggerHelper.LOGGER.i(
            Pair.create("ChannelContactDetailsActivityKt", "onCreate"),
            "VOIP|VOIP_Channel",
            "Channel Contact Details activity is started",
        )

        setSupportActionBar(mBinding.toolbar)
        val arrowUp = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_up)
        supportActionBar?.setHomeAsUpIndicator(arrowUp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mVideoStreamingHeaderBar = mBinding.includedHeader.headerBar

        // Extras are read before initFragment so the fragment and the membership observer receive
        // the real groupId instead of the initial 0.
        intent.extras?.let {
            initResolver(it)
        }

        // The flow is created with the view model's scope and registers its disposables through
        // addDisposable; each value it emits calls invalidateOptionsMenu, which runs
        // onPrepareOptionsMenu again and refreshes the switch state.
        collectLifecycleFlow(
            STWCallApi.getAllowedFeaturesAsFlow(
                "walkies.talkies.voip.feature.allowed",
                viewModel.viewModelScope,
                viewModel::addDisposable,
            ),
        ) {
            invalidateOptionsMenu()
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("ChannelContactDetailsActivityKt", "initFragment"),
            "VOIP|VOIP_Channel",
            "init ContactGroupDetailsFragmentKt",
        )

        // initFragment has to run before setupToolBar, because setupToolBar reads the lateinit
        // mContactGroupDetailsFragment.
        initFragment(groupId)
        setupToolBar()
    }

    private fun initResolver(bundle: Bundle) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ChannelContactDetailsActivityKt", "initResolver"), "VOIP|VOIP_Channel", "Intent have extra",
        )
        groupId = bundle.getLong("GroupId")
        isChannelVisitor = bundle.getBoolean("ChannelIsVisitor", false)
        // A missing GroupName gives an empty subtitle; initFragment later clears the subtitle when
        // the user is not a member.
        groupName = bundle.getString("GroupName", "")
        mBinding.subtitleText.text = groupName
    }

    override fun onMainEventReceived(event: MainEvent) {}

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ChannelContactDetailsActivityKt", "onPrepareOptionsMenu"),
            "VOIP|VOIP_Channel",
            "Preparing action Menu in tool bar",
        )
        // Once menuReady is true and the switch is already inflated, the menu is kept as is;
        // otherwise it is cleared and re-inflated.
        if (menuReady && menu?.findItem(R.id.action_sw_channel) != null) {
            return super.onPrepareOptionsMenu(menu)
        }
        // Clearing first stops items from being added twice when the menu is inflated again.
        menu?.clear()

        val inflater = menuInflater
        inflater.inflate(R.menu.channel_contact_detail_menu, menu)

        val item = menu?.findItem(R.id.action_sw_channel)
        // The switch item's action view is the SwSwitch; its listener sends groupId and the new
        // checked state to the view model.
        switchView = item?.actionView as SwSwitchKt
        switchView?.setOnCheckedChangeListener(ToggleStateListener { isChecked, _ ->
            viewModel.onChannelSwitchChanged(groupId, isChecked)
        })
        // Group calls are identified by "group:" followed by the group id
        switchView?.isChecked = STWCallApi.getCallWithId("group:$groupId") != null

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair.create("ChannelContactDetailsActivityKt", "onResume"), "VOIP|VOIP_Channel", " on Resume",
        )
    }

    override fun sidePaddingViews(): List<ViewGroup> = listOf(mBinding.toolbar, mBinding.contentContainer)

    override fun getActivityType(): Int {
        return 21
    }

    private fun initFragment(groupId: Long?) {
        // With a non-null groupId, each group details value updates switch visibility and
        // menuReady through setGroupRegistered; a null value is ignored.
        groupId?.let { id ->
            STWContactApi.getGroupDetailsByGroupIdAsLiveData(this, id)
                .observe(this) { group ->
                    group?.let {
                        setGroupRegistered(it.group.isMember)
                        if (!it.group.isMember) {
                            mBinding.subtitleText.text = ""
                        }
                    }
                }
        }
        // isMultiChannel is true here, while ContactGroupDetailsActivityKt passes false to the
        // same fragment.
        mContactGroupDetailsFragment = ContactGroupDetailsFragment().apply {
            this.groupId = groupId
            isMultiChannel = true
        }
        // replace swaps in the new fragment, removing whatever was in
        // channelDetailFragmentContainer.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.channelDetailFragmentContainer, mContactGroupDetailsFragment)
        }.commit()
    }

    private fun setGroupRegistered(isRegistered: Boolean) {
        // INVISIBLE hides the switch but keeps its space in the toolbar. menuReady false makes the
        // next onPrepareOptionsMenu rebuild the menu.
        if (isRegistered) {
            switchView?.visibility = View.VISIBLE
            menuReady = true
        } else {
            switchView?.visibility = View.INVISIBLE
            menuReady = false
        }
    }

    private fun setupToolBar() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ChannelContactDetailsActivityKt", "setupToolBar"), "VOIP|VOIP_Channel", "init tool bar data",
        )
        // A null groupId logs a warning and closes the activity; any other value gets a
        // ChannelDetailsCallback attached to the fragment.
        when (groupId) {
            null -> {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("ChannelContactDetailsActivityKt", "setupToolBar"), "CONTACT", "group id is null",
                )
                finish()
            }
            else -> {
                // The fragment's (subtitle, title) pair fills the toolbar texts.
                mContactGroupDetailsFragment.toolbarInfoListener = ChannelDetailsCallback(this, 0)
            }
        }
    }
}
