package com.dormeren.smartms.ui.activity

import app.callback.SwitchCallbackAdapter
import app.res.DrawableLoader
import app.dispatch3.OperationalStatusViewModel
import app.camera.ui.CallbackClickListener
import app.callbacks.FunctionObserver
import app.callbacks.OperationalStatusCallback
import app.attachment2.OperationalStatusAdapter2
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import events.MainEvent

/**
 * This activity displays the operational status selection screen.
 */
class OperationalStatusActivity : BaseActivity() {
    /** Holds a reference to the list view displayed in this screen.  */
    var recyclerView: RecyclerView? = null

    /** Holds a reference to the adapter responsible for filling in the list view.  */
    lateinit var adapter: OperationalStatusAdapter2

    /**
     * Create reference to the [OperationalStatusViewModel] holding the data used by the UI view.
     */
    lateinit var viewModel: OperationalStatusViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_operational_status)
        viewModel = ViewModelProvider(this).get(OperationalStatusViewModel::class.java)

        // The toolbar must be set as the support action bar before supportActionBar is used below,
        // or those calls do nothing because the bar is null.
        val toolbar = findViewById<View>(R.id.smartMSToolbar) as Toolbar
        toolbar.setTitle(R.string.title_change_operational_status)
        setSupportActionBar(toolbar)

        val upArrow = DrawableLoader.getDrawable(this, R.drawable.tw_ic_action_back)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()

        // This is set after setSupportActionBar, so this listener handles the navigation click.
        toolbar.setNavigationOnClickListener(CallbackClickListener(this, 15))

        recyclerView = findViewById(R.id.list_status)
        mVideoStreamingHeaderBar = findViewById<VideoStreamingHeaderBar>(R.id.header_bar)
        // A RecyclerView shows no items until it has a layout manager. It is attached before any
        // status is loaded.
        recyclerView?.layoutManager = LinearLayoutManager(this)

        /**
         * Load allowed operational statuses.
         */
        viewModel.loadAllowedOperationalStatus(OperationalStatusCallback(this, 0))
        // Load current operational status
        viewModel.loadCurrentOperationalStatus(this)

        /**
         * Observe the operational status LiveData.
         */
        viewModel.operationalStatus.observe(
            this,
            FunctionObserver(1, OperationalStatusCallback(this, 1))
        )
    }

    val callback = SwitchCallbackAdapter(this, 19)

    override fun onMainEventReceived(event: MainEvent) {}

    override fun getActivityType(): Int = 64

    /**
     * These views get side padding, and both must exist in activity_operational_status, since
     * findViewById returns null for missing ids.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(
                findViewById<View>(R.id.smartMSToolbar),
                findViewById<View>(R.id.list_status)
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
