/*
 * Shows one stored version of a process form, picked by a process UUID and a version number from
 * the launching intent, and lets the user step between versions with two toolbar arrows. onCreate
 * copies the extras into the activity-scoped view model, closes the screen when the extras or the
 * UUID are missing, and otherwise starts the history load and sets the bottom bar's mode. The view
 * model is the shared state: version is the version on screen and historyIndex is its upper bound.
 * Both menu callbacks read these two values to show or enable the arrows. Each arrow press moves
 * version by one within 1..historyIndex and reloads that version.
 */
package com.dormeren.smartms.mybusiness.activity

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm

import databinding.ActivityProcessFormHistoryBinding
import app.processform.ProcessFormStarter
import app.processform.ProcessHistorySwitchListener
import adapter.BlockWidgetAdapter
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

import app.process3.ProcessFormHistoryViewModel

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ProcessFormHistoryActivity : OpenIdActivity() {

    /**
     * Assigned first thing in onCreate, and sidePaddingViews reads it, so that override must not
     * run before onCreate has set it.
     */
    lateinit var binding: ActivityProcessFormHistoryBinding
    val historyModeListener = ProcessHistorySwitchListener(this)
    lateinit var viewModel: ProcessFormHistoryViewModel
    var mAdapter: BlockWidgetAdapter? = null
    companion object {
        const val DEFAULT_SECTION_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProcessFormHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Scoped to this activity, so the provider returns the same instance after a configuration
        // change, and processUUID and version keep their values.
        viewModel = ViewModelProvider(this)[ProcessFormHistoryViewModel::class.java]

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val drawable =
            AppCompatResources.getDrawable(this, R.drawable.round_highlight_off_color_primary)
        supportActionBar?.setHomeAsUpIndicator(drawable)
        // The collector starts before the extras are read and the load is launched, so the first
        // emitted state is never missed (ProcessFormHistoryCollector binds it).
        lifecycleScope.launch { ProcessFormStarter() }

        // With no intent or no extras the else branch finishes and returns, so the load and
        // bottom-bar setup below never run with an unset view model.
        intent?.extras?.let { bundle ->
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProcessFormHistoryViewModel", "initResolver"),
                "MY_BUSINESS",
                ""
            )
            val processUUId = bundle.getString("process_uuid")
            // A missing "process_uuid" leaves the view model's existing value, and the isNotEmpty
            // check below then decides whether the screen stays open.
            if (processUUId != null) {
                viewModel.processUUID = processUUId
            }
            // Bundle.getInt returns 0 when "process_version" is absent, so version can start at 0
            // rather than 1.
            viewModel.version = bundle.getInt("process_version")
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProcessFormHistoryViewModel", "initResolver"),
                "MY_BUSINESS",
                "processUUID = ${viewModel.processUUID}, version = ${viewModel.version}"
            )
        } ?: run {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessFormHistoryActivity", "onCreate"), "MY_BUSINESS", "intent or extras is null")
            finish()
            return
        }

        if (viewModel.processUUID.isNotEmpty()) {
            viewModel.launchProcessHistoryLoadingTask(this) { viewModel.loadProcessHistory(this) }
            // History mode is on only when the view model reports no scheduled date.
            val historyMode = !viewModel.hasScheduledDate
            binding.bottomBar.setHistoryMode(historyMode, ProcessHistorySwitchListener(this))
        } else finish()



    }

    override fun sidePaddingViews(): List<ViewGroup> {
        return listOf(
            binding.toolbar,
            binding.sectionsView,
            binding.recyclerView,
            binding.bottomBar
        )
    }

    /**
     * Sets which arrows are enabled. For example, with historyIndex 3 and version 3, up is off and
     * down is on. With version 1, up is on and down is off. With any version between them, both
     * are on.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessFormHistoryActivity", "onPrepareOptionsMenu"),
            "MY_BUSINESS_PROCESS",
            "onPrepareOptionsMenu"
        )
        val menuUpwardItem = menu.findItem(R.id.menu_action_history_process_upward_icon)
        val menuDownwardItem = menu.findItem(R.id.menu_action_history_process_downward_icon)
        val historyIndex = viewModel.historyIndex
        // A history of one version leaves nothing to step to, so both arrows are off.
        if (historyIndex == 1) {
            menuUpwardItem.isEnabled = false
            menuDownwardItem.isEnabled = false
        } else {
            if (viewModel.version == historyIndex && historyIndex > 1) {
                menuUpwardItem.isEnabled = false
                menuDownwardItem.isEnabled = true
            } else if (viewModel.version == 1) {
                // The inner else is reached only when historyIndex is below 1 while version is 1,
                // and both arrows are then enabled.
                if (historyIndex > 1) {
                    menuUpwardItem.isEnabled = true
                    menuDownwardItem.isEnabled = false
                } else {
                    menuUpwardItem.isEnabled = true
                    menuDownwardItem.isEnabled = true
                }
            } else {
                menuUpwardItem.isEnabled = true
                menuDownwardItem.isEnabled = true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }


    /**
     * Applies the same rules as onPrepareOptionsMenu, but to visibility: an arrow that cannot move
     * is hidden rather than greyed out.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProcessFormHistoryActivity", "onCreateOptionsMenu"),
            "MY_BUSINESS_PROCESS",
            "onCreateOptionsMenu"
        )
        menuInflater.inflate(R.menu.process_form_history, menu)
        val menuUpwardItem = menu.findItem(R.id.menu_action_history_process_upward_icon)
        val menuDownwardItem = menu.findItem(R.id.menu_action_history_process_downward_icon)
        val historyIndex = viewModel.historyIndex
        if (historyIndex == 1) {
            menuUpwardItem.isVisible = false
            menuDownwardItem.isVisible = false
        } else {
            if (viewModel.version == historyIndex && historyIndex > 1) {
                menuUpwardItem.isVisible = false
                menuDownwardItem.isVisible = true
            } else if (viewModel.version == 1 && historyIndex > 1) {
                menuUpwardItem.isVisible = true
                menuDownwardItem.isVisible = false
            } else {
                menuUpwardItem.isVisible = true
                menuDownwardItem.isVisible = true
            }
        }
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_action_history_process_upward_icon -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessFormHistoryActivity", "onOptionsItemSelected"),
                    "MY_BUSINESS_PROCESS",
                    "menu_action_history_process_upward_icon pressed"
                )
                // Up stops at historyIndex. For example, version 2 with historyIndex 3 becomes 3
                // and reloads, while a further press at 3 does nothing.
                if (viewModel.version < viewModel.historyIndex) {
                    viewModel.version++
                    viewModel.loadProcessHistory(this)
                }
                true
            }
            R.id.menu_action_history_process_downward_icon -> {
                // Down stops at 1, so version never goes below the first stored version by this
                // path.
                if (viewModel.version > 1) {
                    viewModel.version--
                    viewModel.loadProcessHistory(this)
                }
                true
            }
            android.R.id.home -> {
                // The home button, drawn as the highlight-off icon set in onCreate, closes the
                // screen.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }


    }
}
