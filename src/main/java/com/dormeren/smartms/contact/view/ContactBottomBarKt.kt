/*
 * A contact-list bottom bar that inflates its button layout, logs each press and hands most
 * presses to nullable callback properties assigned by the hosting screen, while its setters decide
 * which buttons are shown and enabled. Hosts call configureBottomBar or updateButtonVisibility,
 * which store the screen's ContactBarSource. Both the check button's click and refreshIcons branch
 * on that stored source, so before either call they act as FROM_CONTACT_FRAGMENT, the default. The
 * filter controls follow three flags, isFilterVisible, advancedContactFilterEnabled and
 * isSelectable, read by initContactFilterButton, showFilter and hideFilter. While the bar is
 * attached to a window it is registered with STWCallManager for session events.
 */
package com.dormeren.smartms.contact.view

import contact.list.FilterStateHelper
import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.dormeren.smartms.R
import app.databinding.ContactBottomBarBinding
import app.settings.VoipSessionListener
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import androidx.appcompat.app.AlertDialog
import ui.clicks.ContactBarSource
import ui.clicks.ContactBottomBarClickListener
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

/**
 * Takes an AttributeSet, so it can be declared in XML layouts. Kotlin runs property initializers
 * and init blocks top to bottom, which is why the order of the declarations below matters.
 */
class ContactBottomBarKt(context: Context, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {

    lateinit var mAlertDialog: AlertDialog

    /**
     * Each callback is null until the host assigns it; a press whose callback is unset only writes
     * its log line.
     */
    var searchButtonClicked: (() -> Unit)? = null
    var customFilterButtonClicked: (() -> Unit)? = null
    /**
     * Receives the switch's value from the tab switch, or null from the standard filter button, so
     * a host can tell the two sources apart.
     */
    var standardFilterButtonClicked: ((Int?) -> Unit)? = null
    var voipButtonClicked: (() -> Unit)? = null
    var videoStreamingButtonClicked: (() -> Unit)? = null
    var openConversationButtonClicked: (() -> Unit)? = null
    /**
     * The multiselect button in this class always passes false.
     */
    var multipleSelectionButtonClicked: ((Boolean) -> Unit)? = null
    var completeButtonClicked: (() -> Unit)? = null
    var inviteExternalUserButtonClicked: (() -> Unit)? = null
    var dialerButtonClicked: (() -> Unit)? = null

    /**
     * Set only by configureBottomBar. While it is true, initContactFilterButton hides both filter
     * controls, unless the filter is already marked hidden.
     */
    private var isSelectable: Boolean = false

    /**
     * Chooses what the check button runs and which branch refreshIcons takes. configureBottomBar
     * and updateButtonVisibility overwrite it.
     */
    private var source: ContactBarSource = ContactBarSource.FROM_CONTACT_FRAGMENT

    /**
     * The flag is stored before showFilter runs, because showFilter does nothing unless
     * isFilterVisible is already true.
     */
    fun setIsFilterVisible(isVisible: Boolean) {
        isFilterVisible = isVisible
        if (isFilterVisible)
            showFilter()
        else
            hideFilter()
    }

    /**
     * Only stores the flag, and init has already applied the default of true. The change shows
     * only when showFilter, hideFilter or initContactFilterButton runs again.
     */
    fun setAdvancedContactFilterEnabled(enabled: Boolean) {
        advancedContactFilterEnabled = enabled
    }

    /**
     * Declared above the init block, so these defaults are in place when init calls
     * initContactFilterButton.
     */
    private var isFilterVisible = true
    private var advancedContactFilterEnabled = true

    /**
     * Inflated with attachToParent true, so the layout's views become children of this bar. It
     * must stay above animationView and init, which rely on those children existing.
     */
    private val mBinding =
        DataBindingUtil.inflate<ContactBottomBarBinding>(
            LayoutInflater.from(context),
            R.layout.contact_bottom_bar,
            this,
            true
        )

    /** The bar's frame animation, added hidden after the buttons. */
    val animationView = BottomBarAnimationView(context).apply {
        visibility = View.GONE
        // As the last child it comes after the inflated layout, and a ViewGroup draws later
        // children above earlier ones.
        this@ContactBottomBarKt.addView(this)
    }

    /**
     * Runs after mBinding and animationView are set. Each listener below logs the press, then
     * invokes its callback if one is assigned.
     */
    init {
        // Init contact filter button
        initContactFilterButton()

        // Init voip button to the enabled state
        setVoipBtnEnabled(true)

        // The log text is picked from groupTab's selected state at the moment the switch reports;
        // the reported value is then passed on unchanged.
        mBinding.contactFilterView.setOnSwitchListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                if (mBinding.contactFilterView.groupTab.isSelected) "Filter list of contacts (Group only)"
                else "Filter list of contacts (USer only)"
            )
            standardFilterButtonClicked?.invoke(it)
        }

        mBinding.contactFilterOptionButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on advanced option contact filter button"
            )
            customFilterButtonClicked?.invoke()
        }

        mBinding.standardFilterButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on standard contact filter button"
            )
            standardFilterButtonClicked?.invoke(null)
        }

        mBinding.searchButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on search contact button"
            )
            searchButtonClicked?.invoke()
        }

        // The invite button (invite_external_user_bottom_bar, as the older ContactBottomBar names it)
        // is offered while the organization lets its users invite external users.
        findViewById<View>(R.id.invite_external_user_bottom_bar).apply {
            // Evaluated only here, while the bar is being constructed; nothing else in this class
            // changes this button's visibility.
            visibility = if (STWContactApi.isExternalUserInvitationAllowed(context)) View.VISIBLE else View.GONE
            setOnClickListener(ContactBottomBarClickListener(this@ContactBottomBarKt, 1))
        }

        mBinding.openNewConversationButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on open new conversation button"
            )
            openConversationButtonClicked?.invoke()
        }

        mBinding.voipButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on voip call button"
            )
            voipButtonClicked?.invoke()
        }

        mBinding.multiselectButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on multiselect button"
            )
            multipleSelectionButtonClicked?.invoke(false)
        }

        mBinding.checkContactButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on check contact button"
            )
            // Only FROM_CONTACT_FRAGMENT opens a conversation. The four selection sources finish
            // through completeButtonClicked, and any other source turns the press into a log line
            // only.
            when (source) {
                ContactBarSource.FROM_CONTACT_FRAGMENT -> openConversationButtonClicked?.invoke()
                ContactBarSource.FROM_GROUP_TYPE_DIALOG -> completeButtonClicked?.invoke()
                // The selected-contacts screen returns its selection from the check button
                // (updateButtonVisibility stores this source; its completeButtonClicked finishes).
                ContactBarSource.FROM_CONTACT_SELECTED_ACTIVITY -> completeButtonClicked?.invoke()
                ContactBarSource.FROM_ALARM_FRAGMENT -> completeButtonClicked?.invoke()
                // The VoIP search screen calls (or returns) its selection (VoipSearchClickHandlers kind 0).
                ContactBarSource.FROM_VOIP_SEARCH_ACTIVITY -> completeButtonClicked?.invoke()
                else -> {}
            }
        }

        mBinding.bottomDialerButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on bottom dialer contact button"
            )
            dialerButtonClicked?.invoke()
        }

        mBinding.shareVideoStreamingButton.setOnClickListener {
            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "init"), "CONTACT",
                "Clicked on Broadcast video streaming to one contact button"
            )
            videoStreamingButtonClicked?.invoke()
        }
    }

    private fun setOpenNewConversationBtnVisibility(isVisible: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "setOpenNewConversationBtnVisibility"), "CONTACT",
            "set visibility of new conversation button to $isVisible"
        )
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        if (isVisible) {
            mBinding.openNewConversationButton.visibility = View.VISIBLE
        } else {
            mBinding.openNewConversationButton.visibility = View.GONE
        }
    }

    fun setCheckContactBtnEnabled(enabled: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "enableCheckContactBtn"), "CONTACT",
            "Set the enabled state of check contact button to $enabled"
        )
        mBinding.checkContactButton.isEnabled = enabled
    }

    fun setOpenNewConversationBtnEnabled(enabled: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "enableOpenNewConversationBtn"), "CONTACT",
            "Set the enabled state of new conversation button to $enabled"
        )
        mBinding.openNewConversationButton.isEnabled = enabled
    }

    fun setShareVideoStreamingBtnEnabled(enabled: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "enableShareVideoStreamingBtn"), "CONTACT",
            "Set the enabled state of Broadcast video button to $enabled"
        )
        mBinding.shareVideoStreamingButton.isEnabled = enabled
    }

    fun setVoipBtnEnabled(enabled: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "enableVoipBtn"), "CONTACT",
            "Set the enabled state of VoIP button to $enabled"
        )
        // A disabled button is dimmed to half opacity as well as made unclickable; for example,
        // false gives alpha 0.5 and true restores 1.
        val value = if (enabled) 1f else 0.5f
        mBinding.voipButton.alpha = value
        mBinding.voipButton.isEnabled = enabled
    }

    fun getFilterMode(): Int {
        // Delegates to the filter view, where the meaning of the returned number is defined.
        return mBinding.contactFilterView.getFilterMode()
    }

    fun hideFilter() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "hideFilter"), "CONTACT",
            "Make contact filter button hiding, isAdvancedContactFilterEnabled : $advancedContactFilterEnabled"
        )
        // Hides only the control that the current mode would show: the tab switch view when the
        // advanced filter is off, otherwise the option button.
        if (!advancedContactFilterEnabled) mBinding.contactFilterView.visibility = View.GONE
        else mBinding.contactFilterOptionButton.visibility = View.GONE
    }

    fun showFilter() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "showFilter"), "CONTACT",
            "Make contact filter button visible, isAdvancedContactFilterEnabled : $advancedContactFilterEnabled"
        )
        // Does nothing while the filter is marked hidden, so setIsFilterVisible(false) cannot be
        // undone by calling showFilter alone.
        if (isFilterVisible) {
            if (!advancedContactFilterEnabled) {
                mBinding.contactFilterView.visibility = View.VISIBLE
                mBinding.contactFilterOptionButton.visibility = View.GONE
            } else {
                mBinding.contactFilterOptionButton.visibility = View.VISIBLE
                // Runs again so the option button's icon matches the current filter state and
                // display size.
                initContactFilterButton()
            }
        }
    }

    /**
     * Adapts the visible and enabled buttons to the screen the bar is shown in
     * and to the type of the displayed contact list.
     */
    fun configureBottomBar(
        listType: Int,
        source: ContactBarSource,
        isDialerDisabled: Boolean,
        selectedCount: Int,
        callId: String?,
        isDialerAllowed: Boolean,
        isSelectable: Boolean?
    ) {
        // isSelectable must not be null here, because the !! throws a NullPointerException. The
        // new value affects the filter controls only when initContactFilterButton next runs.
        this.isSelectable = isSelectable!!
        this.source = source
        // Any other source only stores source and isSelectable, and the buttons keep their current
        // states.
        when (source) {
            ContactBarSource.FROM_GROUP_TYPE_DIALOG -> {
                mBinding.standardFilterButton.visibility = View.VISIBLE
                mBinding.openNewConversationButton.visibility = View.GONE
                mBinding.multiselectButton.visibility = View.GONE
                mBinding.voipButton.visibility = View.GONE
                mBinding.checkContactButton.visibility = View.VISIBLE
                // List types not listed below keep only the settings made above. For example, type
                // 4 with isDialerAllowed false and isDialerDisabled false leaves an invisible but
                // enabled dialer and an enabled check button.
                when (listType) {
                    2, 3, 11 -> {
                        mBinding.shareVideoStreamingButton.visibility = View.GONE
                        setCheckContactBtnEnabled(false)
                        setCheckBtnVisibility(true)
                        // Only the enabled state changes here; the button stays GONE from the step
                        // above.
                        setOpenNewConversationBtnEnabled(true)
                    }
                    1, 6, 7, 15, 16 -> {
                        mBinding.shareVideoStreamingButton.visibility = View.GONE
                        setCheckContactBtnEnabled(false)
                        setCheckBtnVisibility(false)
                    }
                    4, 5 -> {
                        // INVISIBLE hides the dialer but keeps its space in the layout, whereas
                        // GONE would release that space.
                        mBinding.bottomDialerButton.visibility =
                            if (!isDialerAllowed) View.INVISIBLE else View.VISIBLE
                        mBinding.bottomDialerButton.isEnabled = !isDialerDisabled
                        setCheckContactBtnEnabled(true)
                        mBinding.shareVideoStreamingButton.visibility = View.GONE
                    }
                    8 -> {
                        mBinding.checkContactButton.visibility = View.GONE
                        mBinding.shareVideoStreamingButton.visibility = View.VISIBLE
                        mBinding.shareVideoStreamingButton.isEnabled = false
                        mBinding.contactFilterView.visibility = View.GONE
                    }
                    9 -> {
                        // A null callId skips the lookup. The dialer is shown only when dialing is
                        // allowed, a call with that id exists and its currentCallType is 1; in
                        // every other case it is invisible.
                        val call: STWVCall? = if (callId != null) {
                            STWCallManager.getInstance().getCallWithID(callId)
                        } else {
                            null
                        }
                        mBinding.bottomDialerButton.visibility =
                            if (!isDialerAllowed || call == null || call.currentCallType != 1) View.INVISIBLE
                            else View.VISIBLE
                        mBinding.bottomDialerButton.isEnabled = !isDialerDisabled
                        mBinding.checkContactButton.visibility = View.GONE
                        mBinding.shareVideoStreamingButton.visibility = View.GONE
                    }
                }
            }
            ContactBarSource.FROM_ALARM_FRAGMENT -> {
                mBinding.standardFilterButton.visibility = View.VISIBLE
                mBinding.openNewConversationButton.visibility = View.GONE
                mBinding.multiselectButton.visibility = View.GONE
                mBinding.voipButton.visibility = View.GONE
                mBinding.checkContactButton.visibility = View.VISIBLE
                mBinding.shareVideoStreamingButton.visibility = View.GONE
                // Example: selectedCount 0 disables the check button, while 2 enables it.
                setCheckContactBtnEnabled(selectedCount > 0)
            }
            else -> {
            }
        }
    }

    /**
     * Applies the filter controls in order of priority: a hidden filter wins over selection mode,
     * which in turn wins over the display-size and advanced-mode handling. It runs from init and
     * showFilter, and hosts can also call it.
     */
    fun initContactFilterButton() {
        if (!isFilterVisible) {
            hideFilter()
            return
        }
        if (isSelectable) {
            mBinding.contactFilterOptionButton.visibility = View.GONE
            mBinding.contactFilterView.visibility = View.GONE
            return
        }
        // On a big display the tab switch is reset to tab 0 and its tabs and icons are disabled.
        // If the single tab is selected after that reset, the view moves to tab 2.
        if (resources.getBoolean(R.bool.is_using_big_display)) {
            mBinding.contactFilterView.switchToTab(0)

            val filter = mBinding.contactFilterView
            val isUsersSelected = filter.singleTab.isSelected
            filter.singleIcon.isEnabled = false
            filter.singleTab.isEnabled = false
            filter.groupIcon.isEnabled = false
            filter.groupTab.isEnabled = false

            if (isUsersSelected) {
                filter.switchToTab(2)
            }
        }
        // After this branch exactly one of the two filter controls is visible.
        if (!advancedContactFilterEnabled) {
            mBinding.contactFilterOptionButton.visibility = View.GONE
            mBinding.contactFilterView.visibility = View.VISIBLE
        } else {
            mBinding.contactFilterOptionButton.visibility = View.VISIBLE
            mBinding.contactFilterView.visibility = View.GONE
            val isFilterActive = FilterStateHelper.isContactFilterActive(context)

            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactBottomBarKt", "initContactFilterButton"), "CONTACT",
                "isFilterActive : $isFilterActive"
            )

            // The red icon marks an active filter. On a big display it is always used, whatever
            // FilterStateHelper reports.
            if (isFilterActive || resources.getBoolean(R.bool.is_using_big_display)) {
                mBinding.contactFilterOptionButton.setImageResource(R.drawable.ic_red_filter)
            } else {
                mBinding.contactFilterOptionButton.setImageResource(R.drawable.ic_filter)
            }
        }
    }

    /**
     * The bar's session events (VoipSessionListener kind 2): a call of type 3 that starts calling,
     * or a stopped session of type 2, re-enables the check contact button.
     */
    private val sessionEventListener: VoipSessionListener = VoipSessionListener(this, 2)

    /**
     * Registers the listener on every attach and unregisters it on every detach, so the manager
     * holds it only while the bar is in a window. Both calls receive the same instance, which lets
     * the unregister match the register.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        STWCallManager.getInstance()
            .registerForSessionEvents(
                null, sessionEventListener, null, null,
                null
            )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        STWCallManager.getInstance()
            .unregisterForSessionEvents(
                null, sessionEventListener, null, null
            )
    }

    /**
     * GONE removes the button from the layout. Used by configureBottomBar, updateButtonVisibility
     * and showSelectionButtons.
     */
    fun setCheckBtnVisibility(isVisible: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "setCheckBtnVisibility"), "CONTACT",
            "Set visibility of check contact button to $isVisible"
        )
        if (isVisible) {
            mBinding.checkContactButton.visibility = VISIBLE
        } else {
            mBinding.checkContactButton.visibility = GONE
        }
    }

    /**
     * Shows the buttons of the multi-select screens: the confirm (check) button and the contact
     * filter option. The single-pick modes hide exactly these two instead (VoipSearchActivityKt).
     */
    fun showSelectionButtons() {
        setCheckBtnVisibility(true)
        setContactFilterOptionBtnVisibility(true)
    }

    /**
     * The bar of a screen that returns its selection (ContactSelectedActivity, source
     * FROM_CONTACT_SELECTED_ACTIVITY), laid out as configureBottomBar lays out the other
     * selection screen (FROM_GROUP_TYPE_DIALOG): no new-conversation or multiselect button (the
     * list is already in selection), the check button shown and enabled once something is
     * selected (as the alarm fragment enables it). The VoIP button is shown only in multi-call
     * mode, and the video streaming button only when the selection may be shared (canShare) to a
     * video call (canVideoCall); both act on a non-empty selection, as refreshIcons enables them.
     * The source is stored, so the check button then runs completeButtonClicked.
     */
    fun updateButtonVisibility(
        currentTabIndex: Int,
        source: ContactBarSource,
        isMultiCallModeActivated: Boolean,
        selectedContactCount: Int,
        canVideoCall: Boolean,
        canShare: Boolean
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "updateButtonVisibility"), "CONTACT",
            "tab = $currentTabIndex, source = $source, multiCall = $isMultiCallModeActivated, count = $selectedContactCount"
        )
        // The source is stored first, so later check-button presses and refreshIcons calls use it.
        // refreshIcons has no branch for FROM_CONTACT_SELECTED_ACTIVITY and leaves the buttons
        // untouched for that source.
        this.source = source
        // Example: selectedContactCount 0 leaves the check, VoIP and video streaming buttons
        // disabled, with VoIP at half opacity; a count of 1 or more enables all three.
        // currentTabIndex is only logged.
        val hasSelection = selectedContactCount > 0
        setOpenNewConversationBtnVisibility(false)
        setMultiselectBtnVisibility(false)
        setCheckBtnVisibility(true)
        setCheckContactBtnEnabled(hasSelection)
        mBinding.voipButton.visibility = if (isMultiCallModeActivated) View.VISIBLE else View.GONE
        setVoipBtnEnabled(hasSelection)
        mBinding.shareVideoStreamingButton.visibility =
            if (canShare && canVideoCall) View.VISIBLE else View.GONE
        setShareVideoStreamingBtnEnabled(hasSelection)
    }

    /**
     * Told when a pick is refused because the selection already holds the screen's limit
     * (AdapterSelector's onContactLimitReached, called with that limit): the contact cannot be
     * added, said with the add-contact limit text, as SelectedConversationActivity toasts its own
     * selection limit.
     */
    fun displayLimitError(limit: Int) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "displayLimitError"), "CONTACT",
            "selection limit reached : $limit"
        )
        // limit is only logged; the toast shows the same fixed text whatever the limit is.
        Toast.makeText(context, R.string.add_contact_error_limit_reached, Toast.LENGTH_SHORT).show()
    }

    fun setBottomDialerBtnVisibility(isVisible: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "setBottomDialerBtnVisibility"), "CONTACT",
            "Set visibility of bottom dialer contact button to $isVisible"
        )
        if (isVisible) {
            mBinding.bottomDialerButton.visibility = VISIBLE
        } else {
            mBinding.bottomDialerButton.visibility = GONE
        }
    }

    /**
     * Used by showSelectionButtons; it never touches the tab switch view.
     */
    fun setContactFilterOptionBtnVisibility(isVisible: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "setContactFilterOptionBtnVisibility"), "CONTACT",
            "Set visibility of check contact button to $isVisible"
        )
        if (isVisible) {
            mBinding.contactFilterOptionButton.visibility = VISIBLE
        } else {
            mBinding.contactFilterOptionButton.visibility = GONE
        }
    }

    fun setMultiselectBtnVisibility(isVisible: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactBottomBarKt", "setMultiselectBtnVisibility"), "CONTACT",
            "Set visibility of Multi select button to $isVisible"
        )
        if (isVisible) {
            mBinding.multiselectButton.visibility = VISIBLE
        } else {
            mBinding.multiselectButton.visibility = GONE
        }
    }

    /**
     * Branches on the stored bar source (this.source), not on the Int parameter also named source,
     * which feeds only the edit-mode check below. noBroadcastRights is compared as a number
     * against 0 and 1, and its default of 0 counts as nothing to act on.
     */
    fun refreshIcons(
        isInEditMode: Boolean,
        noBroadcastRights: Int = 0,
        canMultiSelect: Boolean = false,
        source: Int? = null,
        selectedItems: List<STWContact?>? = null,
    ) {
        when (this.source) {
            ContactBarSource.FROM_CONTACT_FRAGMENT -> {
                // Outside edit mode every argument except isInEditMode is ignored, and the method
                // returns right after resetting the buttons.
                if (!isInEditMode) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("ContactBottomBarKt", "refreshContactBottomBarIcons"), "CONTACT",
                        "Display mode is activated"
                    )
                    setMultiselectBtnVisibility(true)
                    setOpenNewConversationBtnVisibility(false)
                    setVoipBtnEnabled(true)
                    setShareVideoStreamingBtnEnabled(true)
                    return
                }

                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactBottomBarKt", "refreshContactBottomBarIcons"), "CONTACT",
                    "Edit mode is activated"
                )
                setOpenNewConversationBtnVisibility(true)
                setMultiselectBtnVisibility(false)

                // Here source is the Int parameter. Example: noBroadcastRights 0 with source null
                // disables all three buttons, while noBroadcastRights 0 with source 3 takes the
                // else branch and enables them.
                if (noBroadcastRights <= 0 && (source == null || source != 3)) {
                    // Nothing to act on: disable the action buttons
                    setOpenNewConversationBtnEnabled(false)
                    setVoipBtnEnabled(false)
                    setShareVideoStreamingBtnEnabled(false)
                } else {
                    // Directory contacts can neither get a conversation nor a video broadcast
                    if (selectedItems?.any { contact -> contact is STWContactDirectory } == true) {
                        setOpenNewConversationBtnEnabled(false)
                        setShareVideoStreamingBtnEnabled(false)
                    } else {
                        setShareVideoStreamingBtnEnabled(true)
                        setOpenNewConversationBtnEnabled(true)
                    }
                    // VoIP stays enabled whether or not directory contacts are selected.
                    setVoipBtnEnabled(true)
                }
            }
            ContactBarSource.FROM_GROUP_TYPE_DIALOG -> {
                // Example with canMultiSelect true: noBroadcastRights 1 with a single selected
                // STWGroup enables both buttons, but noBroadcastRights 1 with a selected contact
                // leaves them disabled until the value reaches 2.
                if (canMultiSelect) {
                    // A single selected group is enough to enable the buttons
                    if (selectedItems != null && selectedItems.size == 1 && selectedItems[0] is STWGroup) {
                        mBinding.checkContactButton.isEnabled = noBroadcastRights > 0
                        mBinding.shareVideoStreamingButton.isEnabled = noBroadcastRights > 0
                    } else {
                        mBinding.checkContactButton.isEnabled = noBroadcastRights > 1
                        mBinding.shareVideoStreamingButton.isEnabled = noBroadcastRights > 1
                    }
                } else {
                    mBinding.checkContactButton.isEnabled = noBroadcastRights > 0
                    mBinding.shareVideoStreamingButton.isEnabled = noBroadcastRights > 0
                }
            }
            ContactBarSource.FROM_ALARM_FRAGMENT -> {
                // In selection mode the check button stays enabled even when noBroadcastRights is
                // 0.
                mBinding.checkContactButton.isEnabled = isSelectable || noBroadcastRights > 0
            }
            else -> {}
        }
    }

}
