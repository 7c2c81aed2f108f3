/*
 * Shows one recipient row, which is either a group or a single contact, with an avatar, a presence
 * dot, name and number texts, a type icon and a delete button. Every constructor calls initViews,
 * which inflates the row layout into this view and caches the child views in the fields. setData
 * then fills those children: groups get a membership avatar and a groups icon, and single contacts
 * get presence styling, a name and number, and a type icon that setUserType picks from the first
 * phone. All state lives in the cached views, so each setData call sets the visibility, alpha,
 * typeface and margins it relies on again.
 */
package com.dormeren.smartms.mybusiness.view

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.config3.displayContact
import contact.getPhones2
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class RecipientDetailItemView : LinearLayout {

    /**
     * setData fades this whole row through its alpha: 0.5 for an unconnected subscriber, 1.0
     * otherwise.
     */
    var container: LinearLayout? = null

    /**
     * Each child field is filled by initViews and used through safe calls, so a view missing from
     * the layout is skipped, except at the name text's layout-params cast in setData.
     */
    var avatar: BezelImageView? = null
    var statusIcon: ImageView? = null
    var typeIcon: ImageView? = null
    var deleteIcon: ImageView? = null
    var nameText: CustomFontTextView? = null
    var numberText: CustomFontTextView? = null

    /**
     * Every constructor runs initViews, so the child fields are set before setData or
     * setDeleteListener is called.
     */
    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        initViews(context)
    }

    /**
     * Delegates to the constructor below with null attributes.
     */
    constructor(context: Context, needToShowSupervisoryLevel: Boolean = false) : this(
        context, null, needToShowSupervisoryLevel
    )

    constructor(context: Context, attrs: AttributeSet?, showSupervisoryLevel: Boolean = false) : super(
        context, attrs
    ) {
        initViews(context)
    }

    /**
     * Chooses the type icon from the phone's phoneType: 1 gives the user icon, 2 gives the device
     * icon, and any other value hides the icon.
     */
    private fun setUserType(phoneItem: STWPhone?) {
        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "RecipientDetailItem",
                    "setUserType"
                ), "CONTACT", "Phone item is null"
            )
            // A null phone returns before any icon change, so the type icon keeps whatever it
            // showed before.
            return
        }
        typeIcon?.setBackgroundColor(Color.TRANSPARENT)
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "RecipientDetailItem",
                "setUserType"
            ), "CONTACT", "isPushedFromServer == ${phoneItem.phoneType}"
        )
        when (phoneItem.phoneType) {
            1 -> {
                typeIcon?.visibility = View.VISIBLE
                typeIcon?.setImageResource(R.drawable.swm_ic_mgm_user)
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "RecipientDetailItem",
                        "setUserType"
                    ), "CONTACT", "Phone item type is: MGM_TYPE_NORMAL"
                )
                typeIcon?.visibility = View.VISIBLE
                typeIcon?.setImageResource(R.drawable.gr_device)
            }
            else -> typeIcon?.visibility = View.GONE
        }
    }

    fun  initViews(context: Context) {
        // With this view as root, inflate attaches the layout and returns this view, so
        // view.findViewById and the plain findViewById used for container search the same tree.
        val view = inflate(context, R.layout.row_recipient_detail_item, this)
        avatar = view.findViewById(R.id.icon_id)
        statusIcon = view.findViewById(R.id.status_background_id)
        typeIcon = view.findViewById(R.id.type_id)
        deleteIcon = view.findViewById(R.id.delete_recipient)
        nameText = view.findViewById(R.id.content_id)
        numberText = view.findViewById(R.id.number_id)

        val groupLayout = view.findViewById<LinearLayout>(R.id.group_id)
        val groupNameText = view.findViewById<CustomFontTextView>(R.id.group_name_id)
        val groupRightIcon = view.findViewById<CustomFontTextView>(R.id.group_right_id)

        container = findViewById(R.id.container)
    }

    /**
     * A group takes the first branch. Every other contact must be an STWSingleContact, because the
     * casts below throw for any other type.
     */
    fun setData(contactItem: STWContact) {
        val style: Int
        val drawable: Int
        var myDrawable1: Int = 0

        if (contactItem is STWGroup) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("RecipientDetailItem", "setData"),
                "CONTACT",
                "Contact item is a group"
            )
            // A group has no presence: no dot, full opacity and the normal style.
            statusIcon?.visibility = View.GONE
            container?.alpha = 1.0f
            nameText?.setTypeface(null, 0)
            // The avatar depends only on whether the user is a member of the group.
            myDrawable1 = if (contactItem.isMember) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "RecipientDetailItem",
                        "setData"
                    ), "CONTACT", "My phone is belong to the group business"
                )
                R.drawable.swd_group_member

            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "RecipientDetailItem",
                        "setData"
                    ), "CONTACT",
                    "My phone is not belong to the group business"
                )
                R.drawable.swd_group_not_business
            }
            avatar?.setImageResource(myDrawable1)
            nameText?.text = contactItem.displayName

            // The cast requires LinearLayout params on the name text. A group row has no number
            // line, so the name keeps no extra top margin.
            val lp = nameText?.layoutParams as LayoutParams
            lp.topMargin = 0
            nameText?.layoutParams = lp
            typeIcon?.setBackgroundColor(Color.TRANSPARENT)
            numberText?.visibility = View.GONE
            typeIcon?.visibility = View.VISIBLE
            // A group always shows the groups icon, whatever a phone type might say.
            typeIcon?.setImageResource(R.drawable.swd_groups)
        } else {
            if (contactItem is STWSubscriber) {
                val userConnectedStatus = contactItem.userConnectedStatus
                val idLong = contactItem.userReachability
                // Reachability 0 takes priority over the connected flag: grey dot, full opacity
                // and normal style. For example, reachability 0 with connected false still gives a
                // grey dot.
                if (0L == idLong) {
                    statusIcon?.visibility = View.VISIBLE
                    container?.alpha = 1.0f
                    drawable = R.drawable.dot_grey
                    style = 0
                } else if (!userConnectedStatus) {
                    statusIcon?.visibility = View.VISIBLE
                    container?.alpha = 0.5f
                    drawable = R.drawable.gr_dot_orange
                    style = 2
                } else {
                    // Drawable 0 clears the status image. The dot is hidden and the row is reset
                    // to full opacity.
                    statusIcon?.visibility = View.GONE
                    container?.alpha = 1.0f
                    drawable = 0
                    style = 0
                }
            } else {
                // A single contact that is not a subscriber has no presence, so it gets the same
                // result as a connected subscriber.
                statusIcon?.visibility = View.GONE
                container?.alpha = 1.0f
                drawable = 0
                style = 0
            }
            statusIcon?.setImageResource(drawable)
            nameText?.setTypeface(null, style)
            avatar?.let { it.displayContact(contactItem as STWSingleContact) }
            val lp = nameText?.layoutParams as LayoutParams
            numberText?.visibility = View.VISIBLE
            // Uses the first phone's international number, or an empty string when the phone list
            // or that number is null.
            val number = getPhones2(contactItem as STWSingleContact)?.get(0)?.internationalNumber ?: ""
            val displayName = contactItem.displayName
            // A contact without a name shows its number in the name slot and a placeholder in the
            // number slot, and the name is pushed down by 14dp.
            if (displayName == null || displayName.isEmpty()) {
                nameText?.text = number
                numberText?.text = context.getString(R.string.no_name_contact)
                lp.topMargin = ViewHelper.dpToPx(context, 14.0)
            } else {
                nameText?.text = contactItem.displayName
                numberText?.text = number
                lp.topMargin = 0
            }
            nameText?.layoutParams = lp
            // Phones are looked up again here, so the type icon reflects the same first phone
            // whose number is displayed.
            setUserType(getPhones2(contactItem)?.get(0))
        }
    }

    /**
     * A null listener clears the click handler on the delete icon.
     */
    fun setDeleteListener(listener: View.OnClickListener?) {
        deleteIcon?.setOnClickListener(listener)
    }
}
