package com.dormeren.smartms.mybusiness.activity

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm

import app.processform.ProcessHistoryListener
import adapter.HistoryProcessRecyclerViewAdapter
import androidx.viewbinding.ViewBindings
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import databinding.ActivityHistoryProcessBinding
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.BaseSecurityActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSnakeInfo

import app.process3.ProcessHistoryViewModel

class ProcessHistoryActivity : BaseSecurityActivity() {

    lateinit var binding: ActivityHistoryProcessBinding
    val backPressListener = ProcessHistoryListener(this)

    lateinit var viewModel: ProcessHistoryViewModel
    var viewModelUnused: HistoryProcessRecyclerViewAdapter? = null

    companion object {
        const val DEFAULT_SECTION_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each required child is looked up by its id and the view must be a RelativeLayout; a
        // missing child throws NullPointerException naming the resource, so a layout mismatch
        // fails at start-up rather than later.
        val view = layoutInflater.inflate(2131558463, null, false)
        val progressBar = ViewBindings.findChildViewById<View>(view, 2131361958) as ProgressBar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131361958))
        ViewBindings.findChildViewById<View>(view, 2131361959) as MyBusinessSnakeInfo?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131361959))
        val recyclerView = ViewBindings.findChildViewById<View>(view, 2131363345) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131363345))
        val toolbar = ViewBindings.findChildViewById<View>(view, 2131364569) as Toolbar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131364569))
        val layout = view as RelativeLayout
        binding = ActivityHistoryProcessBinding(layout, progressBar, recyclerView, toolbar)
        setContentView(layout)
        viewModel = ViewModelProvider(this)[ProcessHistoryViewModel::class.java]


        // A missing intent, missing extras or missing "process_uuid" is only logged; the screen
        // still opens and the load is still launched with whatever processUUID the view model
        // already holds.
        intent?.let { intent ->
            intent.extras?.let { bundle ->
                val processUUId = bundle.getString("process_uuid")
                if (processUUId != null) {
                    viewModel.processUUID = processUUId
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("ProcessHistoryViewModel", "initResolver"),
                        "MY_BUSINESS",
                        "processUUID is empty"
                    )
                }
            } ?: run {}
        } ?: STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessHistoryViewModel", "initResolver"),
            "MY_BUSINESS",
            "intent is null"
        )
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val drawable =
            AppCompatResources.getDrawable(this, R.drawable.round_highlight_off_color_primary)
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.title = getString(R.string.mb_history_title)
        binding.progressBar.visibility = View.VISIBLE
        viewModel.launchProcessHistoryLoadingTask(
            this,
            viewActionTaskDispatcher(::handleTaskResponse)
        )

    }


    private fun handleTaskResponse(it: ViewActionTask) {
        when (it.action) {
            ViewActionTask.ActionTask.HANDLE_MY_BUSINESS_PROCESS_HISTORY_LIST -> {
                // Payload items that are not ProcessForm are dropped, so the list may be shorter
                // than the data received, or empty.
                val list = it.data.toRealList<Any>().mapNotNull { form ->
                    //TODO: handle all type of coming forms
                    when {
                        form is ProcessForm -> form
                        else -> null
                    }
                }

                // A new adapter is built on every list result, so a repeated response replaces the
                // list rather than appending to it.
                val adapter = HistoryProcessRecyclerViewAdapter(
                    this,
                    list, listener = backPressListener
                )
                binding.recyclerView.layoutManager = LinearLayoutManager(
                    this,
                    LinearLayoutManager.VERTICAL,
                    false
                )
                // Data is set before the adapter is attached so the first layout pass already has
                // the items.
                binding.recyclerView.adapter = adapter
                binding.progressBar.visibility = View.GONE
            }

            else -> {

            }
        }
    }

    override fun sidePaddingViews(): List<ViewGroup> {
        return listOf(
            binding.toolbar,
            binding.recyclerView
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Home goes through the back-press dispatcher, so any registered back handlers run
                // as with the system back button.
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
