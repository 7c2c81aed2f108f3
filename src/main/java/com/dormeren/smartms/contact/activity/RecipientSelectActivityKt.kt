/*
 * Shows a contact list whose rows can be selected, backed by a SelectionState view model whose
 * selected collection feeds the adapter's AdapterSelector. onCreate inflates the binding, gets the
 * view model, builds the adapter, reads the conversation id and selected-phones key from the
 * launch extras, and wires the search, back and click listeners. It then asks the view model for
 * the conversation's single members and for the conversation itself. setupViews restyles the
 * toolbar and pushes the contacts field into the adapter, so contacts must be assigned before it
 * runs for the list to be filled.
 */
package com.dormeren.smartms.contact.activity

import app.contact.ui2.AdapterSelector
import app.contact.ui2.ContactsAdapter
import app.callbacks.BackPressedHandler
import app.resources.ColorResolver
import app.res.DrawableLoader
import app.databinding.ContactListBinding
import events.MainEvent
import app.contact.ui.RecipientClickListener
import app.contact.ui.RecipientSearchListener
import app.contact.ui.RecipientValidator
import app.util.LanguageUtil.isRightToLeftLocale
import app.contacts5.SelectionState
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Pair
import android.widget.RelativeLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.activity.BaseActivity

open class RecipientSelectActivityKt : BaseActivity() {

    // The adapter's plain item click (R8 lambda kind 25, which captures nothing): every click of this
    // selection list is taken by the AdapterSelector first, so nothing is left for it to do.
    private val selectionHelper: (Any) -> Unit = { }
    private val searchListener = RecipientSearchListener(this)
    /**
     * Registered with the back dispatcher in onCreate; setupViews switches it off.
     */
    internal val backPressedCallback = BackPressedHandler(this, 12)

    internal lateinit var recipientSelectViewModel:SelectionState
    internal lateinit var mBinding: ContactListBinding
    internal lateinit var contactsAdapter: ContactsAdapter
    /**
     * Stays null when the activity is started without extras; it is passed as is to both view
     * model requests.
     */
    internal var conversationId: Int? = null
    internal var selectedPhonesKey: String? = null
    /**
     * Only setupViews reads this; a null value leaves the adapter's current list in place.
     */
    internal var contacts: List<STWContact>? = null
    /**
     * Assigned once in initAdapter and handed to the adapter there.
     */
    internal var listConfig: AdapterSelector? =null


    override fun getActivityType() = 27

    /**
     * Reads mBinding, so it only works once onCreate has inflated the layout; an earlier call
     * throws UninitializedPropertyAccessException.
     */
    override fun sidePaddingViews() = listOf(mBinding.toolbar, mBinding.emptyLayout, mBinding.contactList)

    override fun applyEdgePadding(
        startMargin: Int,
        topMargin: Int,
        endMargin: Int,
        bottomMargin: Int
    ) {
        // Only one horizontal margin of the search fab changes; the top and bottom insets are
        // ignored. In a right-to-left locale startMargin goes to leftMargin, otherwise endMargin
        // goes to rightMargin; e.g. RTL with start 24 and end 0 sets leftMargin to 24 and leaves
        // rightMargin as it was.
        with (mBinding.searchFab.layoutParams as RelativeLayout.LayoutParams){
            if (isRightToLeftLocale()) {
                leftMargin = startMargin
            } else {
                rightMargin = endMargin
            }
            // Setting the params object again makes the fab request a new layout with the changed
            // margin; changing the fields alone would not.
            mBinding.searchFab.layoutParams = this
        }
    }

    fun getContactsAdapter(): ContactsAdapter {
        return contactsAdapter
    }

    fun setupViews() {
        mBinding.searchView.hideSearch()
        // A disabled callback is skipped by the back dispatcher, so a back press reaches the next
        // callback or the default handling.
        backPressedCallback.isEnabled = false

        mBinding.toolbar.backgroundTintList = ColorStateList.valueOf(ColorResolver.getColor(applicationContext, R.color.default_primary_colorAccent))
        mBinding.titleText.setTextColor(ColorStateList.valueOf(ColorResolver.getColor(applicationContext,R.color.default_primary_icons)))
        val icon = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back_black)
        supportActionBar?.setHomeAsUpIndicator(icon)
        getContactsAdapter().setSearchContent("")
        // Only a non-null contacts list is submitted.
        contacts?.let { getContactsAdapter().submitList(it) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate and set the layout for the activity
        mBinding = ContactListBinding.inflate(layoutInflater)
        // Must come before initAdapter, which reads recipientSelectViewModel.selected; the same
        // view model instance is returned for this activity across configuration changes.
        recipientSelectViewModel = viewModels<SelectionState>().value
        setContentView(mBinding.root)
        LOGGER.i(
            Pair.create(
                "RecipientSelectActivityKt",
                "onCreate"
            )
            , "CONTACT", "Contact Selected activity is created"
        )
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val icon = DrawableLoader.getDrawable(this, R.drawable.ic_arrow_back_black)
        supportActionBar?.setHomeAsUpIndicator(icon)
        mBinding.emptyText.setText(R.string.no_contact_found)

        initAdapter()


        // Without extras both fields stay null; with extras but no "conversation_id" key, getInt
        // yields 0 rather than null.
        intent.extras?.let {
            conversationId = it.getInt("conversation_id")
            LOGGER.e(Pair.create("RecipientSelectActivityKt", "initResolver"), "CONTACT",
                "mCurrentThreadId = $conversationId")
            selectedPhonesKey = it.getString("selected_phones_key")
        }

        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        mBinding.searchView.setSearchListener(searchListener)
        // The three views share one listener class and are told apart only by the index passed: 0
        // for navigation, 1 for the fab, 2 for the title.
        mBinding.toolbar.setNavigationOnClickListener(RecipientClickListener(this, 0))
        mBinding.searchFab.setOnClickListener(RecipientClickListener(this, 1))
        mBinding.titleText.setOnClickListener(RecipientClickListener(this, 2))

        // Runs after the extras were read, so conversationId is set when the activity was started
        // with extras; each request gets its own validator index.
        recipientSelectViewModel.getSingleMembers(lifecycle, this, conversationId, RecipientValidator(this,1))
        recipientSelectViewModel.getConversation(lifecycle, this, conversationId,RecipientValidator(this,2))

    }

    private fun initAdapter(): ContactsAdapter {
        LOGGER.d(
            Pair.create(
                "RecipientSelectActivityKt",
                "initAdapter"
            ), "CONTACT", "Initialise contact adapter")

        // Selection mode is on and the selected items come from the view model, so the adapter
        // shows the selection state kept there; the filter is the validator with index 0.
        listConfig  = AdapterSelector(
            selectedItems = recipientSelectViewModel.selected,
            isSelection = true, selectionFilter = RecipientValidator(this,0) as (Any?) -> Boolean)

        // selectionHelper is given as the item click callback, and the last argument is null.
        contactsAdapter = ContactsAdapter(this , listConfig, selectionHelper, null)
        mBinding.contactList.adapter = contactsAdapter
        mBinding.contactList.layoutManager = LinearLayoutManager(this)
        return contactsAdapter
    }


    override fun onDestroy() {
        LOGGER.i(
            Pair.create(
                "RecipientSelectActivityKt",
                "onDestroy"
            )
            , "CONTACT", "Contact selected screen is destroyed"
        )
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        LOGGER.i(
            Pair.create(
                "RecipientSelectActivityKt",
                "onStart"
            )
            , "CONTACT", "Contact selected screen is started"
        )
    }
    override fun onStop() {
        super.onStop()
        LOGGER.i(
            Pair.create(
                "RecipientSelectActivityKt",
                "onStop"
            )
            , "CONTACT", "Contact selected screen is stopped"
        )
    }
    /**
     * No main events are handled on this screen.
     */
    override fun onMainEventReceived(event: MainEvent) {

    }

}
