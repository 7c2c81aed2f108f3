/*
 * Lists the recipients of one process and lets rows be removed. onCreate sets up the toolbar and a
 * vertical list, then reads the process UUID from the extras into the view model's filterText.
 * After that it launches the flow starter in lifecycleScope and LoadRecipientsJob in the view
 * model's scope. A null intent, or one without extras, finishes the activity at once. Row
 * deletions come back through RecipientClickListener and replace the recipients in optionsState
 * with a filtered copy.
 */
package com.dormeren.smartms.mybusiness.activity

import adapter.RecipientDetailRecyclerAdapter
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.OpenIdActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import databinding.ActivityProcessRecipientListBinding
import kotlinx.coroutines.launch
import listener.RecipientClickListener
import app.process3.LoadRecipientsJob
import mybusiness.ProcessRecipientListViewModel
import app.res.DrawableLoader
import app.processform.ProcessRecipientListFlowStarter

class ProcessRecipientListActivity : OpenIdActivity(),
    RecipientClickListener {

    lateinit var mViewModel: ProcessRecipientListViewModel
    lateinit var mBinding: ActivityProcessRecipientListBinding
    var recipientAdapter: RecipientDetailRecyclerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityProcessRecipientListBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        mViewModel = ViewModelProvider(this)[ProcessRecipientListViewModel::class.java]
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.details)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(DrawableLoader.getDrawable(this, R.drawable.demo))
        }
        val layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.layoutManager = layoutManager
        val intent = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                val processUUID = bundle.getString("process_uuid")
                // When no UUID is passed, filterText keeps whatever value the view model already
                // had.
                if (processUUID != null) {
                    mViewModel.filterText = processUUID
                }

                val needToShowSupervisoryLevel =
                    bundle.getBoolean("extra_need_to_show_supervisory_level", false)

                // Loading starts only on this path, so a screen that finishes early never launches
                // any job.
                lifecycleScope.launch { ProcessRecipientListFlowStarter(this@ProcessRecipientListActivity).start() }
                mViewModel.viewModelScope.launch { LoadRecipientsJob(mViewModel, this@ProcessRecipientListActivity) }
            } else {
                // Missing extras end the screen without a log entry, unlike the null-intent branch
                // below.
                finish()
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ProcessRecipientListViewModel", "initResolver"),
                "MY_BUSINESS", "intent is null"
            )
            finish()
        }
    }

    /** The row's delete icon: the recipient at that position leaves the shown list. */
    override fun onRecipientRemoved(position: Int) {
        // With recipients [A, B, C], position 1 leaves [A, C]. An out-of-range position such as 3
        // leaves the list unchanged.
        val state = mViewModel.optionsState.value
        // NO_POSITION (-1) comes while the row is being detached; nothing is removed then.
        if (position < 0 || position >= state.recipients.size) return
        // A new list is assigned rather than the old one being changed in place, so observers of
        // optionsState see a changed value.
        mViewModel.optionsState.value = state.copy(recipients = state.recipients.filterIndexed { index, _ -> index != position })
    }

    override fun sidePaddingViews(): List<ViewGroup> =
        listOf(mBinding.toolbar, mBinding.recyclerView)

    /**
     * Up goes through the back dispatcher, so any registered back callbacks run just as they do
     * for the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go back
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
