/*
 * Shows the details of a contact group. onCreate reads GroupId and GroupName from the intent
 * extras, puts the name in the action bar title and hosts ContactGroupDetailsFragment in
 * frameContainer with isMultiChannel false. For a non-null groupId, the fragment's toolbar info
 * callback sets the action bar subtitle; otherwise a warning is logged and the activity finishes.
 */
package com.dormeren.smartms.contact.activity

import android.os.Bundle
import android.util.Pair
import android.view.ViewGroup
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BaseActivity
import contact.ContactGroupDetailsFragment
import app.databinding.VideoStreamingBaseBinding2
import androidx.databinding.DataBindingUtil
import events.MainEvent
import app.res.DrawableLoader

class ContactGroupDetailsActivityKt : BaseActivity() {
    internal lateinit var mBinding: VideoStreamingBaseBinding2
    private lateinit var mContactGroupDetailsFragment: ContactGroupDetailsFragment
    private var groupId: Long? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated with no parent view, and setContentView then attaches its root.
        mBinding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_contact_group_details, null, false)
        setContentView(mBinding.root)
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactGroupDetailsActivityKt", "onCreate"),
            "CONTACT",
            "Contact Group Details activity is started",
        )

        setSupportActionBar(mBinding.toolbar)
        val arrowUp = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_up)
        supportActionBar?.setHomeAsUpIndicator(arrowUp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mBinding.toolbar.setNavigationOnClickListener { onBackPressed() }
        mVideoStreamingHeaderBar = mBinding.headerBar.headerBar

        intent?.extras?.let {
            // The 0L default means a missing GroupId gives 0, and with no extras at all the
            // initial 0 stays.
            groupId = it.getLong("GroupId", 0L)

            // A missing GroupName leaves an empty action bar title.
            val title = it.getString("GroupName", "")
            supportActionBar?.title = title
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactGroupDetailsActivityKt", "initFragment"),
            "CONTACT",
            "init ContactGroupDetailsFragmentKt",
        )

        initFragment(groupId)
    }

    override fun onMainEventReceived(event: MainEvent) {}

    override fun sidePaddingViews(): List<ViewGroup> = listOf(mBinding.toolbar, mBinding.frameContainer)

    override fun getActivityType(): Int {
        return 45
    }

    private fun initFragment(groupId: Long?) {
        mContactGroupDetailsFragment = ContactGroupDetailsFragment().apply {
            this.groupId = groupId
            isMultiChannel = false
        }
        // commit only schedules the transaction, so the listener assigned just below is in place
        // before the fragment runs.
        supportFragmentManager.beginTransaction().apply {
            replace(mBinding.frameContainer.id, mContactGroupDetailsFragment)
        }.commit()
        if (groupId != null) {
            // The fragment reports (group name, member count text); the count is the subtitle.
            mContactGroupDetailsFragment.toolbarInfoListener = { info ->
                supportActionBar?.subtitle = info.second
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("ContactGroupDetailsActivityKt", "onCreate"),
                "CONTACT",
                "group id is null",
            )
            // The fragment transaction is already committed when the activity is finished here.
            finish()
        }
    }
}
