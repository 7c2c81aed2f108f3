/*
 * Lists the STWGroup objects passed under the "group_list" extra in a RecyclerView, sorted with
 * SwitchComparator(5) before they are handed to ContactsAdapter2. onCreate inflates the
 * data-binding layout, sets up the toolbar with a close icon and fills the adapter.
 * sidePaddingViews later reuses the binding.
 */
package com.dormeren.smartms.ui.activity

import app.camera.ui.CallbackClickListener
import app.contact.ui2.ContactsAdapter2
import app.databinding.ContactListActivityBinding
import androidx.databinding.DataBindingUtil
import events.MainEvent
import app.res.DrawableLoader
import app.sorting.SwitchComparator
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup

class ContactBusinessGroupListDetailActivityKt : BaseActivity() {
    private var groups: ArrayList<STWGroup>? = null
    /**
     * Assigned in onCreate; sidePaddingViews reads it, so a call before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ContactListActivityBinding
    /**
     * Assigned only inside the intent != null branch.
     */
    private lateinit var groupsAdapter: ContactsAdapter2
    override fun onCreate(intent: Bundle?) {
        super.onCreate(intent)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_contact_business_group_detail_kt, null, false)
        setContentView(binding.getRoot())
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "ContactBusinessGroupListDetailActivityKt",
                "onCreate"
            ), "CONTACT", "Contact business detail activity is created"
        )
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)

        val drawable = DrawableLoader.getDrawable(this, R.drawable.ic_close_black_24dp)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        getSupportActionBar()?.setTitle(getString(R.string.title_option_business_groups))
        toolbar.setNavigationOnClickListener(CallbackClickListener(this, 8))
        val intent: Intent? = getIntent()
        if (intent != null) {
            // Null when the extra is absent; the adapter then stays empty and only "no contacts
            // found" is logged.
            groups = intent.getParcelableArrayListExtra("group_list")
            groupsAdapter = ContactsAdapter2()
            binding.contactList.setAdapter(groupsAdapter)
            binding.contactList.setHasFixedSize(true)
            binding.contactList.setLayoutManager(LinearLayoutManager(this))

            val groupList = groups

            // map { it } yields a new list and sortedWith returns another, so groups keeps the
            // order it arrived in.
            val list = groupList?.map { it }

            if (list != null) {
                val adapterContacts = list.sortedWith(SwitchComparator(5))
                groupsAdapter.setContactList(adapterContacts)
            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactBusinessGroupListDetailActivityKt", "fillAdapter"),
                    "CONTACT", "no contacts found"
                )
            }
            // Logs "null" as the size when the extra was missing.
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "ContactBusinessGroupListDetailActivityKt",
                    "initResolver"
                ), "CONTACT", " group size = ${groups?.size} "
            )
        }
    }

    override fun onMainEventReceived(event: MainEvent) {

    }

    override fun sidePaddingViews(): List<View> {
        return listOf(
            binding.toolbar,
            binding.contentLayout
        )
    }

    override fun getActivityType(): Int {
        return 35
    }
}
