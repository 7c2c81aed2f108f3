/*
 * Fills one contact row (name, picture, guest label, presence icon, type icon, selection mark, a
 * free-text status and an operational status line) from a ContactItem. The child views are looked
 * up once in init, and setContactItem then redraws every one of them. The selection flags set
 * through setSelectable, setIsExistInReceivedPhone, setIsFirstSelection and
 * setExistInPhoneSelected are only read inside setContactItem, so they take effect at the next
 * call to it. While the row is attached to a window it keeps a contact-list listener registered
 * with STWContactManager. The operational status is fetched on an IO coroutine and applied on the
 * main thread through post, but only if the row still shows the same contact and status id.
 */
package com.dormeren.smartms.ui.view.contact

import app.resources.ColorResolver

import app.util.ViewHelper
import app.util.ListUtils
import app.util.CommonUtil
import app.util.loadOperationalStatus
import app.util.ContactUtil
import app.util.FontUtil
import app.util.StringUtils

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

import app.process.util.ProcessQueryHelper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

import app.contact.listeners.SingleContactUpdateListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus

import java.util.ArrayList
import kotlinx.coroutines.Dispatchers

/**
 * Class used for setting for single view item
 *
 */
open class SingleContactItemView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Selects how setChecked draws the checked state: a checkbox icon when true, a background
     * colour when false.
     */
    private var selectable = false
    /**
     * Public as a JVM field. It is null until the first non-null setContactItem, and this class
     * never sets it back to null.
     */
    @JvmField
    var contactItem: ContactItem? = null
    /**
     * Read only in setContactItem, where it makes the row unchecked unless the row is in the
     * received phones.
     */
    private var isFirstSelection = false
    /**
     * Read only in setContactItem, as the checked state when the row is neither in the received
     * phones nor a first selection.
     */
    private var existInPhoneSelected = false
    /**
     * Read only in setContactItem. It forces the row checked, and in selectable mode it also shows
     * the overlay and disables the row.
     */
    private var existInReceivedPhone = false
    private val listenerResolverList: List<Any> = ArrayList()
    private val selectedPhones: List<PhoneItem> = ArrayList()

    private var iconSelection: ImageView? = null
    private var nameLayout: RelativeLayout? = null
    private var presenceIcon: LinearLayout? = null
    private var userImage: BezelImageView? = null
    private var contactPresenceItem: ImageView? = null
    private var itemName: CustomFontTextView? = null
    private var tvGuest: CustomFontTextView? = null
    private var typeIcon: ImageView? = null
    private var disableItemView: View? = null
    private var contactStatus: CustomFontTextView? = null
    private var contactOperationalStatus: CustomFontTextView? = null

    /**
     * Built with this view and registered only between attach and detach.
     */
    private val contactListener = SingleContactUpdateListener(this)
    private val operationalStatusResolver: (STWOperationalStatus?) -> Unit =
        { status -> post { showOperationalStatus(status) } }

    init {
        // Passing this as the root attaches the layout. Each lookup below is later used with !!,
        // so a missing id in the layout throws on first use.
        val view = inflate(context, R.layout.single_contact_item_view, this)

        FontUtil.applyCustomFonts(context, view)

        nameLayout = findViewById(R.id.contact_name_container)
        presenceIcon = findViewById(R.id.presence_icon_layout)
        userImage = findViewById(R.id.image)
        contactPresenceItem = findViewById(R.id.contact_presence_item)
        itemName = findViewById(R.id.contact_name)
        tvGuest = findViewById(R.id.tv_guest)
        iconSelection = findViewById(R.id.icon_selection)
        typeIcon = findViewById(R.id.contact_type_item)
        // The selection icon, the status and the operational status all start hidden until a
        // setter or setContactItem shows them.
        iconSelection!!.visibility = View.GONE
        disableItemView = findViewById(R.id.overlay_disable_item_view)
        contactStatus = findViewById(R.id.contact_status)
        contactStatus!!.visibility = View.GONE
        contactOperationalStatus = findViewById(R.id.contact_operational_status)
        contactOperationalStatus!!.visibility = View.GONE
        tvGuest!!.setTypeface(null, Typeface.ITALIC)
    }

    /**
     * The operational status loaded for the row (on a background thread; applied on the main
     * thread): shown as "code - label", as ContactItemView shows it, only for a status whose
     * server id is positive; otherwise the line is hidden.
     */
    private fun showOperationalStatus(status: STWOperationalStatus?) {
        // A status shows only with a positive server id. For example, server id 3 with code "A"
        // and label "B" shows "A - B", while server id 0 or null hides the line.
        if (status != null && status.serverId > 0) {
            contactOperationalStatus?.text = "${status.code} - ${status.label}"
            contactOperationalStatus?.visibility = View.VISIBLE
        } else {
            contactOperationalStatus?.visibility = View.GONE
        }
    }

    /**
     * Get single contact item
     *
     * @return single contact item
     */
    open fun getContactItem(): ContactItem? {
        return contactItem
    }

    /**
     * Final, so subclasses cannot skip the registration, which is paired with the removal on
     * detach. A row that is reused and attached again registers again.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        STWContactManager.getInstance().registerContactListUpdatesListener(contactListener)
    }

    /**
     * Removes the listener added on attach, so a detached row is no longer notified.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactListener)
    }

    /**
     * Show the item as checked or unchecked
     *
     * @param checked true to show the item as checked
     */
    open fun setChecked(checked: Boolean) {
        // In selectable mode the checkbox drawable changes. Otherwise the name area gets a light
        // colour, or the theme's selectable background with white as the fallback.
        if (selectable) {
            if (checked) {
                iconSelection!!.setImageResource(R.drawable.story_checkified)
            } else {
                iconSelection!!.setImageResource(R.drawable.story_unchecked)
            }
        } else {
            if (checked) {
                nameLayout!!.setBackgroundColor(
                    ColorResolver.getColor(context, R.color.default_color_light)
                )
            } else {
                nameLayout!!.setBackgroundColor(
                    ProcessQueryHelper.resolveThemeColor(
                        context,
                        R.attr.selectableItemBackground,
                        R.color.white
                    )
                )
            }
        }
    }

    /**
     * Set single contact item selectable
     *
     * @param selectable boolean value to Set contact selectable
     */
    open fun setSelectable(selectable: Boolean) {
        // Shows or hides the checkbox at once, but the checked drawing switches to the new mode
        // only at the next setChecked, which setContactItem makes.
        if (selectable) {
            iconSelection!!.visibility = View.VISIBLE
        } else {
            iconSelection!!.visibility = View.GONE
        }
        this.selectable = selectable
    }

    /**
     * Set single contact item from contact manager
     *
     * @param contact Single Contact Item
     */
    open fun setContactItem(contact: ContactItem?) {
        // A null contact is logged and ignored, and the row keeps showing the previous contact.
        if (contact == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SingleContactItemView", "setSingleContactItem"),
                "CONTACT",
                "Current contact item is null"
            )
            return
        }
        contactItem = contact

        val isGuest = contact.isGuest
        val contactName =
            STWContactManager.getInstance().getDisplayNameForContactItem(context, contact)
        val contactDataType = contact.type
        var textStyle: Int
        itemName!!.text = contactName
        userImage!!.tag = contactName

        // Guests get a green image border, the visible guest label and a green name. Other
        // contacts get no border and the theme's primary text colour, falling back to grey_50.
        val nameColor = if (isGuest) {
            val guestColor = ColorResolver.getColor(context, R.color.forest_green)
            userImage!!.setBorder(guestColor)
            tvGuest!!.visibility = VISIBLE
            guestColor
        } else {
            val primaryColor = ProcessQueryHelper.resolveThemeColor(
                context, R.attr.text_primary_color, R.color.grey_50
            )
            userImage!!.setBorder(0)
            tvGuest!!.visibility = GONE
            primaryColor
        }
        itemName!!.setTextColor(nameColor)

        // Clears any click listener left on the type icon, so a reused row does not keep one.
        typeIcon!!.setOnClickListener(null)
        // Stays 0 when no branch picks an icon, and the presence view is then hidden.
        var userPresenceIcon = 0
        if (contactItem!!.isPushedFromServer) {
            val isUserConnected = contactItem!!.isUserConnected
            val userReachability = contactItem!!.userReachability
            // Order matters. Reachability 0 is checked first and shows the unchecked icon whatever
            // the connection state. A disconnected user gets the offline icon, a dimmed 0.5 alpha
            // and italic text. A connected user shows an on-duty or off-duty icon only when both
            // the feature and the account setting allow it. For example, reachability 2 with no
            // connection gives the offline icon and italics.
            when {
                userReachability == 0 -> {
                    userPresenceIcon = R.drawable.unchecked
                    contactPresenceItem!!.visibility = View.VISIBLE
                    presenceIcon!!.alpha = 1.0f
                    textStyle = Typeface.NORMAL
                }
                !isUserConnected -> {
                    userPresenceIcon = R.drawable.story_offline_status
                    contactPresenceItem!!.visibility = View.VISIBLE
                    presenceIcon!!.alpha = 0.5f
                    textStyle = Typeface.ITALIC
                }
                else -> {
                    textStyle = Typeface.NORMAL
                    presenceIcon!!.alpha = 1.0f
                    //Enable OnOff Duty or MgmUserAvailability
                    val onOffDutyAvailable = STWContactApi.isOnOffDutyAvailable(context)
                    val userAvailabilityAllowed =
                        STWAccountSettings.getInstance().isUserAvailabilityAllowed(context)
                    if (onOffDutyAvailable && userAvailabilityAllowed) {
                        // Availability 0 shows off duty and 1 shows on duty; any other value hides
                        // the presence icon.
                        if (contactItem!!.userAvailability == 0) {
                            userPresenceIcon = R.drawable.contact_off_duty
                            contactPresenceItem!!.visibility = View.VISIBLE
                        } else if (1 == contactItem!!.userAvailability) {
                            userPresenceIcon = R.drawable.contact_on_duty_item
                            contactPresenceItem!!.visibility = View.VISIBLE
                        } else {
                            contactPresenceItem!!.visibility = View.GONE
                        }
                    } else {
                        contactPresenceItem!!.visibility = View.GONE
                    }
                }
            }
        } else {
            // Contacts not pushed from the server show no presence and are never dimmed.
            contactPresenceItem!!.visibility = View.GONE
            presenceIcon!!.alpha = 1.0f
            textStyle = Typeface.NORMAL
        }
        // Applied once, after every branch has chosen its icon and text style.
        contactPresenceItem!!.setImageResource(userPresenceIcon)
        itemName!!.setTypeface(null, textStyle)
        val icons = ContactUtil.getDefaultIconResources(context)
        // The picture load is tied to the lifecycle found from the context.
        STWContactManager.getInstance().loadContactPicture(
            context,
            CommonUtil.findLifecycle(context),
            userImage!!,
            contactItem!!,
            icons
        )
        // The type icon comes from the contact type only for contacts not pushed from the server;
        // server-pushed contacts always hide it.
        if (!contact.isPushedFromServer) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SingleContactItemView", "setSingleContactItem"),
                "CONTACT",
                "Contact item not pushed from server"
            )
            setUserType(contactDataType)
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SingleContactItemView", "setSingleContactItem"),
                "CONTACT",
                "Contact item is Single"
            )
            typeIcon!!.visibility = View.GONE
        }

        // Both branches first reset the row to unchecked, enabled and without the overlay, so a
        // reused row drops its old state. A received phone wins over everything else. It is
        // checked in both modes, and in selectable mode it is also overlaid and disabled. Next
        // comes the first selection, which is unchecked; otherwise the row is checked exactly when
        // existInPhoneSelected is true. For example, selectable mode with only
        // existInPhoneSelected true gives a checked, enabled row.
        if (selectable) {
            setChecked(false)
            STWLoggerHelper.LOGGER.d(
                Pair.create("SingleContactItemView", "hideDisableItemView"),
                "CONTACT",
                "Hide disable contact item view"
            )
            disableItemView!!.visibility = View.GONE
            isEnabled = true
            if (existInReceivedPhone) {
                setChecked(true)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SingleContactItemView", "showDisableItemView"),
                    "CONTACT",
                    "Show disable contact item view"
                )
                disableItemView!!.visibility = View.VISIBLE
                isEnabled = false
            } else if (isFirstSelection) {
                setChecked(false)
            } else {
                setChecked(false)
                setChecked(existInPhoneSelected)
            }
        } else {
            setChecked(false)
            STWLoggerHelper.LOGGER.d(
                Pair.create("SingleContactItemView", "hideDisableItemView"),
                "CONTACT",
                "Hide disable contact item view"
            )
            disableItemView!!.visibility = View.GONE
            isEnabled = true
            if (existInReceivedPhone) {
                setChecked(true)
            } else if (isFirstSelection) {
                setChecked(false)
            } else {
                setChecked(false)
                setChecked(existInPhoneSelected)
            }
        }
        if (contactItem != null) {
            // A non-empty status is shown in bold; an empty one hides the line.
            if (!StringUtils.isEmpty(contactItem!!.status)) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SingleContactItemView", "handleDisplayStatus"),
                    "CONTACT",
                    "Display contact status view"
                )
                contactStatus!!.visibility = View.VISIBLE
                contactStatus!!.text =
                    ViewHelper.makeBold(
                        contactItem!!.status
                    )
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SingleContactItemView", "handleDisplayStatus"),
                    "CONTACT",
                    "Hide contact status view"
                )
                contactStatus!!.visibility = View.GONE
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SingleContactItemView", "handleDisplayStatus"),
                "CONTACT",
                "Contact Item is null : hide contact status view"
            )
            contactStatus!!.visibility = View.GONE
        }
        if (contactItem != null) {
            // Only positive operational statuses are looked up. The lookup runs in the application
            // coroutine scope; its result is applied on the main thread only while this view still
            // shows the same contact, and the line stays hidden until then.
            if (contactItem!!.operationalStatus > 0) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SingleContactItemView", "handleOperationalStatus"),
                    "CONTACT",
                    "Display contact operational status view"
                )
                // Retrieve the operational status in the background; the result is shown only for the contact still bound
                val statusId = contactItem!!.operationalStatus.toLong()
                // Kept to compare by reference when the result arrives, since the row may have
                // been bound to another contact by then.
                val boundContact = contactItem
                // Hidden while the lookup runs, so a reused row does not show the previous
                // contact's status.
                contactOperationalStatus!!.visibility = View.GONE
                MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                    loadOperationalStatus(statusId, { status: STWOperationalStatus? ->
                        post {
                            // Also compares the status id, so a result is dropped if the same
                            // contact object has since changed its operational status.
                            if (contactItem === boundContact && contactItem?.operationalStatus?.toLong() == statusId) {
                                showOperationalStatus(status)
                            }
                        }
                    })
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SingleContactItemView", "handleOperationalStatus"),
                    "CONTACT",
                    "Hide contact operational status view"
                )
                contactOperationalStatus!!.visibility = View.GONE
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SingleContactItemView", "handleOperationalStatus"),
                "CONTACT",
                "Contact Item is null : hide contact operational status view"
            )
            contactOperationalStatus!!.visibility = View.GONE
        }
    }

    /**
     * Set Search Content as String
     *
     * @param searchContent search content
     */
    open fun setSearchContent(searchContent: String?) {
        // Highlights the part of the name that matches the search text.
        ViewHelper.highlightMatch(itemName, searchContent, context, 1, -1)
    }

    /**
     * Set user type to single user item
     *
     * @param userType user type
     */
    open fun setUserType(userType: Int) {
        // Type 0 hides the icon and type 1 shows it on a transparent background; any other value
        // leaves the icon as it was.
        when (userType) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SingleContactItemView", "setUserType"),
                    "CONTACT",
                    "Contact Type is MGM_TYPE_NORMAL"
                )
                typeIcon!!.visibility = View.GONE
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SingleContactItemView", "setUserType"),
                    "CONTACT",
                    "Contact Type is MGM_TYPE_MGM"
                )
                typeIcon!!.visibility = View.VISIBLE
                typeIcon!!.setImageResource(2131231340)
                typeIcon!!.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * set list of phones selected in group phone block
     *
     * @param phones list of phones
     */
    open fun setSelectedPhonesList(phones: List<PhoneItem>?) {
        ListUtils.orEmpty(phones)
    }

    /**
     * Set whether the phone exists in the received phones
     */
    open fun setIsExistInReceivedPhone(exist: Boolean) {
        // Used only at the next setContactItem.
        existInReceivedPhone = exist
    }

    /**
     * set list of phones selected in phone block
     *
     * @param phones list of phones
     */
    open fun setPreviousSelectedPhonesList(phones: List<PhoneItem>?) {
        ListUtils.orEmpty(phones)
    }

    /**
     * Set the first selection
     *
     * @param firstSelection
     */
    open fun setIsFirstSelection(firstSelection: Boolean) {
        // Used only at the next setContactItem, where a received phone still takes precedence over
        // it.
        isFirstSelection = firstSelection
    }

    /**
     * test if Current number phone exist in selected phone in group phone block
     *
     * @param selectedPhone true if phone selected
     */
    open fun setExistInPhoneSelected(selectedPhone: Boolean) {
        // Used only at the next setContactItem, and only when the row is neither a received phone
        // nor a first selection.
        existInPhoneSelected = selectedPhone
    }

    /*
    Has no effect on this view
    @param isFromSendingMyBusinessProcess
     */
    open fun setIsFromSendingMyBusinessProcess(isFromSendingMyBusinessProcess: Boolean) {}

}
