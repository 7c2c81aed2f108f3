/*
 * Shows one contact's call history as a list fed by paging data from ContactCallViewModel, under a
 * header with the contact's name and first phone number. onCreate inflates the binding, then
 * initUi sets up the adapter and toolbar. Next it reads the contact from the intent and sends
 * OnInitCallHistoryDetails to the view model. It then fills the header and starts collecting the
 * view model's state into the adapter. The contact field is shared by resolveArguments, setupData
 * and the binding, so resolveArguments must run before setupData.
 */
package com.dormeren.smartms.simplifiedTelephony.history.ui

import android.os.Bundle
import android.util.Pair
import android.view.View

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.dormeren.smartms.R
import com.dormeren.smartms.common.security.activity.BaseSecurityActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

import app.res.DrawableLoader

import databinding.ActivityCallHistoryDetailsBinding

import app.messages2.MessageListAdapter

import app.contact.actions.ContactCallViewModel
import app.contact.actions.OnInitCallHistoryDetails
import lifecycle.collectLifecycleFlow

internal class CallHistoryDetailsActivity : BaseSecurityActivity() {

    // region vars
    lateinit var binding: ActivityCallHistoryDetailsBinding
    /**
     * Created in initUi; the state collector submits through it with a safe call.
     */
    var adapter: MessageListAdapter? = null
    /**
     * Scoped to this activity by viewModels(), so its state survives configuration changes.
     */
    val viewModel: ContactCallViewModel by viewModels()
    /**
     * Set from the "extra_contact_item" extra and stays null when that extra is absent.
     */
    var contact: STWSingleContact? = null
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before initUi, which touches its views.
        initBinding()
        initUi()

    }

    /**
     * Get the needed arguments.
     */
    fun resolveArguments() {

        intent?.let {
            // getParcelableExtra returns null for a missing key, and the view model is still sent
            // that null contact.
            contact = it.getParcelableExtra("extra_contact_item")
            viewModel.onAction(OnInitCallHistoryDetails(contact))
        }
    }

    private fun initBinding() {
        binding = ActivityCallHistoryDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Initialize the UI.
     */
    private fun initUi() {
        adapter = MessageListAdapter(this)
        with(binding.contactList) {
            // The qualified reference is needed because, inside with(binding.contactList), a bare
            // adapter would name the RecyclerView's own property.
            adapter = this@CallHistoryDetailsActivity.adapter
            layoutManager = LinearLayoutManager(this@CallHistoryDetailsActivity)
        }
        initToolBar()
        // resolveArguments sets contact, and setupData reads it on the next line, so their order
        // matters.
        resolveArguments()
        setupData()
        // Every value the view model's state emits is handed to the adapter as paging data.
        collectLifecycleFlow(viewModel.state) { pagingData ->
            adapter?.submitData(pagingData)
        }
    }

    private fun setupData() {
        /******************** setup data ********************/
        val phoneItem = getFirstPhone(contact)?.internationalNumber
        // There are three cases. With no contact, a warning is logged and the header is left as
        // is. A contact with a phone shows its name and number. A contact without one, such as an
        // STWSubscriber whose phone is null, shows the name and hides the subtitle.
        if (contact == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ContactDetailsActivity", "setupData"), "DEFAULT_CALLING_APP", "phoneItem is null")
        } else if (phoneItem != null) {
            val currentName = contact?.displayName
            binding.titleText.text = currentName
            // Recomputes the same number already held in phoneItem.
            val currentSubtitle = getFirstPhone(contact)?.internationalNumber
            binding.subtitleText.text = currentSubtitle
            binding.contact = contact
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ContactDetailsActivity", "setupData"), "DEFAULT_CALLING_APP", "contactItem is null")
            val currentName = contact?.displayName
            binding.titleText.text = currentName
            binding.subtitleText.visibility = View.GONE
            binding.contact = contact
        }
    }

    /**
     * Returns the first phone of the given contact, or null when it has no phone list.
     */
    private fun getFirstPhone(contact: STWSingleContact?): STWPhone? {
        // Only these three contact types carry phones; null or any other STWSingleContact gives
        // null. A subscriber's single phone is wrapped in a one-item list so that every branch
        // yields a list.
        val phones = when (contact) {
            is STWSubscriber -> contact.phone?.let { listOf(it) }
            is STWExternalContact -> contact.phones
            is STWContactDirectory -> contact.phones
            else -> null
        }
        // firstOrNull also gives null for an empty list, so a contact with zero phones is treated
        // like one with no list.
        return phones?.firstOrNull()
    }

    /**
     * Set up the toolbar.
     */
    private fun initToolBar() {
        setSupportActionBar(binding.toolbar)
        val upArrow = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back)
        supportActionBar?.let {
            it.setHomeAsUpIndicator(upArrow)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // Both the navigation arrow and the avatar close the screen.
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.avatarImage.setOnClickListener { finish() }
    }

    /**
     * These are the views this activity hands to its base class for side padding.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf(binding.toolbar, binding.contactList)
    }

}
