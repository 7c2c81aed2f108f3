/*
 * Lets the user choose contacts for a RenvaVel request on one channel. onCreate sets up the
 * toolbar and search view, then reads channel_id and is_reach_back_request_urgent from the intent
 * extras. With a usable channel it creates the contact adapter, asks the view model for the
 * channel's participants and starts collectors that only run while the activity is at least
 * started. The cancel button, the RenvaVel button and the toolbar navigation all use
 * RenvaVelClickListener, told apart by the indices 0, 1 and 2.
 */
package com.dormeren.smartms.call.features.channel.renvaVelRequest.ui.activity

import android.os.Bundle
import android.util.Pair
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.call.renvavel.RenvaVelClickListener
import app.call.renvavel.RenvaVelContactCollector
import app.call.renvavel.RenvaVelSearchListener
import app.search.viewmodel.RenvaVelContactsViewModel
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.voip.ui.adapter.VoipContactItemAdapter
import app.res.DrawableLoader

class SelectForRenvaVelRequestActivity : OpenIdActivity() {

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    lateinit var binding: SelectForRenvaVelRequestBinding

    internal lateinit var viewModel: RenvaVelContactsViewModel

    private lateinit var adapter: VoipContactItemAdapter

    /**
     * Created with the activity instance at construction time and attached to the search view in
     * onCreate.
     */
    private val searchListener = RenvaVelSearchListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var className: String = "SelectForRenvaVelRequestActivity"
        var methodName: String = "onCreate"

        STWLoggerHelper.LOGGER.i(Pair.create(className, methodName), "CALL", "Select for reach Back Request activity is created")

        SelectForRenvaVelRequestBinding.inflate(layoutInflater).let {
            binding = it
            setContentView(binding.root)

            // Obtained through ViewModelProvider, so the same instance is returned across
            // configuration changes.
            viewModel = ViewModelProvider(this).get(RenvaVelContactsViewModel::class.java)

            // Set the Toolbar
            setSupportActionBar(binding.toolbar)

            supportActionBar?.setTitle(resources.getString(R.string.reach_back_request_contract_choice_title))

            // Set the Toolbar options
            val navIcon = DrawableLoader.load(this, R.drawable.voip_ic_back)
            supportActionBar?.let { ab ->
                ab.setHomeAsUpIndicator(navIcon)
                ab.setDisplayHomeAsUpEnabled(true)
            }

            // OnClick for navigation listener on the Toolbar
            binding.toolbar.setNavigationOnClickListener(RenvaVelClickListener(this, 2))

            // Set the Search Bar
            binding.searchView.hideSearchButton()
            binding.searchView.setHintLabelInItalic(this, getString(R.string.reach_back_request_search_hint))
            binding.searchView.setSearchListener(searchListener)

            // Observe the UI state
            lifecycleScope.launchWhenStarted { viewModel.observeUiState(this@SelectForRenvaVelRequestActivity) }

            // Init the data
            var isRenvaVelRequestUrgent = false
            // Declared outside initData so the participant request below can read them;
            // isRenvaVelRequestUrgent stays false when the extra is absent.
            var channelId: String? = null
            // The labelled run lets return@initData leave only this block: with an empty or null
            // channel_id the activity finishes, and the adapter, participant request and data
            // collectors are skipped, while the click listeners below are still set.
            run initData@{
                intent.extras?.let { extras ->
                    isRenvaVelRequestUrgent = extras.getBoolean("is_reach_back_request_urgent", false)
                    channelId = extras.getString("channel_id")

                    var className = "SelectForRenvaVelRequestActivity"
                    var methodName = "initData"

                    STWLoggerHelper.LOGGER.i(Pair.create(className, methodName), "CALL",
                        "channelId = $channelId, isRenvaVelRequestUrgent = $isRenvaVelRequestUrgent"
                    )

                    // Check if we have a valid channelId to be able to requestUserList and load the UI
                    if (channelId.isNullOrEmpty()) {

                        var className = "SelectForRenvaVelRequestActivity"
                        var methodName = "initData"

                        STWLoggerHelper.LOGGER.i(Pair.create(className, methodName), "CALL",
                            "Select for reach Back Request activity is finished " +
                                "channelId is null"
                        )

                        finish()
                        return@initData
                    }

                } ?: run {

                    // Reached only when the intent carries no extras; finish() here does not
                    // return, so the adapter and collectors below are still set up, while the
                    // participant request is skipped because channelId stays null.
                    var className = "SelectForRenvaVelRequestActivity"
                    var methodName = "initData"

                    STWLoggerHelper.LOGGER.i(Pair.create(className, methodName), "CALL",
                        "Select for reach Back Request activity is finished " +
                            "no extra added"
                    )
                    finish()
                }

                // Populate the Adapter
                adapter = VoipContactItemAdapter(this, viewModel, true).apply {
                    binding.contactList.adapter = this
                }

                // Request participants
                channelId?.let { viewModel.refreshParticipantList(this@SelectForRenvaVelRequestActivity, it, isRenvaVelRequestUrgent) }

                // Observe the display-data state
                lifecycleScope.launchWhenStarted { viewModel.observeDisplayData(this@SelectForRenvaVelRequestActivity) }

                // Collect Flow data
                lifecycleScope.launchWhenStarted { RenvaVelContactCollector(this@SelectForRenvaVelRequestActivity).collect() }
            }

            // Set the click listeners
            binding.btnContactsCancel.setOnClickListener(RenvaVelClickListener(this, 0))
            binding.btnRenvaVel.setOnClickListener(RenvaVelClickListener(this, 1))

        }
    }

    /**
     * Returns the toolbar, search layout, contact list and button row to the base class; reading
     * binding before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    override fun sidePaddingViews(): MutableList<ViewGroup> {
        return mutableListOf(
            binding.toolbar,
            binding.searchLayout,
            binding.contactList,
            binding.buttonsLayout
        )
    }
}
