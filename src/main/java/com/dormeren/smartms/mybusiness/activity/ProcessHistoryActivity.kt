/*
 * Lists the history entries of one process, named by the "process_uuid" extra. onCreate inflates
 * the layout by hand, checks each required child view, builds the binding from them and reads the
 * UUID into the view model. A missing intent or UUID is only logged, and the load still starts.
 * The load runs in lifecycleScope on the IO dispatcher with two callbacks. One hides the progress
 * bar, and the other passes the result list to handleProcessHistory on the UI thread, which builds
 * a fresh adapter wired to backPressListener.
 */
package com.dormeren.smartms.mybusiness.activity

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
import app.process3.loadProcessHistory
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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

        // Inflated with no parent and not attached, and setContentView below attaches it. Each
        // lookup casts to the expected view type and throws a NullPointerException naming the
        // resource when the view is missing, so a layout mismatch fails here at startup.
        val view = layoutInflater.inflate(2131558463, null, false)
        val progressBar = ViewBindings.findChildViewById<View>(view, 2131361958) as ProgressBar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131361958))
        // This view is looked up only to confirm it exists; it is not passed into the binding.
        ViewBindings.findChildViewById<View>(view, 2131361959) as MyBusinessSnakeInfo?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131361959))
        val recyclerView = ViewBindings.findChildViewById<View>(view, 2131363345) as RecyclerView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131363345))
        val toolbar = ViewBindings.findChildViewById<View>(view, 2131364569) as Toolbar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131364569))
        // The root must be a RelativeLayout, or this cast throws a ClassCastException.
        val layout = view as RelativeLayout
        binding = ActivityHistoryProcessBinding(layout, progressBar, recyclerView, toolbar)
        setContentView(layout)
        viewModel = ViewModelProvider(this)[ProcessHistoryViewModel::class.java]


        // With extras present but no UUID, only a warning is logged. With no extras at all, the
        // empty run block leaves processUUID at its default.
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
        // The bar stays visible until one of the two callbacks hides it.
        binding.progressBar.visibility = View.VISIBLE
        // getProcessByUUID reads the database on the calling thread, so the load runs on IO and
        // the results are shown on the UI thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // Both callbacks are called from the IO coroutine, so each one posts its view change
            // with runOnUiThread.
            viewModel.loadProcessHistory(
                this@ProcessHistoryActivity,
                { runOnUiThread { binding.progressBar.visibility = View.GONE } },
                { list -> runOnUiThread { handleProcessHistory(list) } }
            )
        }

    }


    private fun handleProcessHistory(list: List<Any>) {
        // The list holds the history ProcessMetaData entries and the DUE_DATE_EXPIRED / REPEAT
        // marker maps, in the order the adapter shows them.
        // A new adapter is built on every list result, so a repeated response replaces the
        // list rather than appending to it.
        val adapter = HistoryProcessRecyclerViewAdapter(
            this,
            list, listener = backPressListener
        )
        // A vertical, non-reversed layout manager, replaced along with the adapter on each result.
        binding.recyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        binding.recyclerView.adapter = adapter
        // Hidden here as well, so the bar goes away when only the list callback runs.
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Only the toolbar and list take side padding on this screen.
     */
    override fun sidePaddingViews(): List<ViewGroup> {
        return listOf(
            binding.toolbar,
            binding.recyclerView
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Home goes through the back-press dispatcher rather than finish, so any
                // registered back callbacks run before the screen closes.
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
