/*
 * A RecyclerView view holder that draws one contact row in a VoIP list: the name, guest marking,
 * an optional selection checkbox, a reachability badge and a supervisory priority badge. bind must
 * run first, because it stores the context, contact and session that updateView reads later.
 * Calling updateView before bind fails on the lateinit context. updateView then works out the
 * disabled state, the priority badge and the icon. The checkbox state lives in isChecked, so
 * updateView can apply it again. create inflates the row layout without attaching it to the
 * parent.
 */
package com.dormeren.smartms.voip.ui.viewHolder

import app.config3.displayContact
import app.resources.ColorResolver
import databinding.ContactItemBinding
import app.theme.resolveThemeColor
import app.util.ContactUtil.getDefaultIconResources
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class VoipContactItemView(
    private val mBinding: ContactItemBinding
) : RecyclerView.ViewHolder(mBinding.root) {
    private var mSingleContact: STWSingleContact? = null
    private var mSession: STWVCall? = null
    /**
     * Last checked state accepted through the bind callback; updateView writes it back to the
     * checkbox.
     */
    private var isChecked = false
    private lateinit var mContext: Context

    /**
     * Sets the badge icon, the icon alpha and the name typeface. A subscriber with reachability 0
     * gets the unreachable badge at full alpha. A reachable subscriber who is not connected gets
     * the offline badge, an italic name and alpha 0.5. A connected subscriber gets full alpha and,
     * only when on/off duty and availability are both allowed, an online badge for availability 0
     * or an off-duty badge for 1; any other case hides the badge. A disabled row always drops to
     * alpha 0.3. Contacts that are not subscribers never show a badge.
     */
    private fun displayContactItemIcon(isDisabled: Boolean) {
        getDefaultIconResources(mContext)
        var typeFaceStyle = Typeface.NORMAL
        if (mSingleContact is STWSubscriber) {
            val accountSettings = STWAccountSettings.getInstance()
            val isUserAvailabilityAllowed =
                accountSettings.isUserAvailabilityAllowed(mContext)
            val connectedStatus =
                (mSingleContact as STWSubscriber?)!!.userConnectedStatus
            val contactReachabilityIconRes: Int
            if (0L != (mSingleContact as STWSubscriber?)!!.userReachability) {
                if (!connectedStatus) {
                    contactReachabilityIconRes = R.drawable.ic_user_offline
                    typeFaceStyle = Typeface.ITALIC
                    mBinding.imvContactDisabilityIcon.visibility = View.VISIBLE
                    mBinding.imvContactIcon.alpha = if (isDisabled) .3f else .5f
                } else {
                    mBinding.imvContactIcon.alpha = if (isDisabled) .3f else 1f
                    if (STWContactApi.isOnOffDutyAvailable(mContext)
                        && isUserAvailabilityAllowed
                    ) {
                        val userAvailability =
                            (mSingleContact as STWSubscriber?)!!.userAvailability
                        if (userAvailability == 0L) {
                            contactReachabilityIconRes = R.drawable.ic_user_online
                            mBinding.imvContactDisabilityIcon.visibility =
                                View.VISIBLE
                        } else if (userAvailability == 1L) {
                            contactReachabilityIconRes = R.drawable.ic_user_off_duty
                            mBinding.imvContactDisabilityIcon.visibility =
                                View.VISIBLE
                        } else {
                            mBinding.imvContactDisabilityIcon.visibility = View.GONE
                            contactReachabilityIconRes = 0
                        }
                    } else {
                        mBinding.imvContactDisabilityIcon.visibility = View.GONE
                        contactReachabilityIconRes = 0
                    }
                }
            } else { // reachability disabled
                contactReachabilityIconRes = R.drawable.ic_user_unreachable
                mBinding.imvContactDisabilityIcon.visibility = View.VISIBLE
                mBinding.imvContactIcon.alpha = if (isDisabled) .3f else 1f
            }
            // A resource of 0, set in the hidden-badge branches, leaves the badge with no image.
            mBinding.imvContactDisabilityIcon.setImageResource(contactReachabilityIconRes)
        } else { // Others

            mBinding.imvContactIcon.alpha = if (isDisabled) .3f else 1f
            mBinding.imvContactDisabilityIcon.visibility = View.GONE
        }
        // The typeface is applied on every pass, so a recycled row goes back to NORMAL and does
        // not keep a previous contact's italic.
        mBinding.tvContactName.setTypeface(null, typeFaceStyle)
        mBinding.contactWalkieTalkieItemIcon.displayContact(mSingleContact)
    }

    /**
     * Looks the contact up in the priorities map of the session, which only a call of type 4
     * provides; any other session or no session gives an empty map and a result of 0. The key is a
     * subscriber's international number with every "+" removed, or an external contact's display
     * name. For example, "+33612345678" becomes "33612345678". A key not found in the map but
     * starting with "rc_" gets the organization's maximum level plus one: a maximum of 3 returns
     * 4.
     */
    private fun getWTSupervisoryLevel(contact: STWSingleContact?): Int {
        if (contact == null)
            return 0

        var wtPrioritiesMap: Map<String, Int?>? = HashMap()
        if (mSession != null) {
            if (mSession!!.currentCallType == 4) {
                wtPrioritiesMap = (mSession as STWPTTCall).wtPrioritiesMap
            }
        }
        var contactNumber: String? = if (contact is STWSubscriber) {
            contact.phone?.internationalNumber
        } else {
            (contact as? STWExternalContact)?.displayName
        }

        contactNumber = contactNumber?.replace("+", "")
        if (!wtPrioritiesMap.isNullOrEmpty()) {
            val wtSupervisorySystemLevel = wtPrioritiesMap[contactNumber]
            if (wtSupervisorySystemLevel != null) {
                return wtSupervisorySystemLevel
            } else if (contactNumber != null && contactNumber.isNotEmpty() && contactNumber.startsWith(
                    "rc_"
                )
            ) {
                val wtSupervisoryIntExternalChannelSystemLevelZero =
                    STWCallManager.getInstance().getOrganizationPriorityMaxLevels(
                        mContext
                    ).toInt() + 1
                return wtSupervisoryIntExternalChannelSystemLevelZero
            }
        }
        return 0
    }

    private fun handleSupervisorLevel(contact: STWSingleContact?) {
        // Stays empty when the maximum is 1, so the badge then shows no number.
        var supervisorySystemLevelText = ""
        if (contact == null)
            return

        val wTSupervisoryLevel = getWTSupervisoryLevel(contact)
        val maxLevel = STWCallManager.getInstance().getOrganizationPriorityMaxLevels(mContext)
        // Level 0 means no priority and a maximum of 0 means no levels, so either one hides the
        // badge.
        if (wTSupervisoryLevel == 0 || maxLevel == 0L) {
            mBinding.supervisorLevelLayout.visibility = View.GONE
        } else {
            mBinding.supervisorLevelLayout.visibility = View.VISIBLE
            // With one level the badge reads as active; otherwise it shows the level, e.g. level 2
            // with a maximum of 3 puts "2" in the badge.
            if (maxLevel == 1L) {
                mBinding.tvSupervisorLevelText.setText(R.string.active)
                mBinding.tvSupervisorLevel.setBackgroundResource(R.drawable.ic_supervisory_level_active_bg)
            } else {
                mBinding.tvSupervisorLevelText.text =
                    mContext.getString(R.string.priority_level_text, wTSupervisoryLevel)
                supervisorySystemLevelText = wTSupervisoryLevel.toString()
                mBinding.tvSupervisorLevel.setBackgroundResource(R.drawable.ic_supervisory_level_bg)
            }
            mBinding.tvSupervisorLevel.text = supervisorySystemLevelText
        }
    }

    private fun isGuestContact(): Boolean {
        return if (mSingleContact is STWSubscriber) {
            (mSingleContact as STWSubscriber?)!!.isGuest
        } else {
            false
        }
    }

    /**
     * Fills the row's static parts and returns its root view. A guest gets the guest colour for
     * both its border and its name. Everyone else gets no border and the theme primary colour, or
     * blue when the theme does not set it. A null contact leaves the name empty.
     */
    fun bind(
        context: Context, contact: STWSingleContact?, session: STWVCall?,
        handleOnCheckedChangeListener: ((isChecked: Boolean) -> Boolean)? = null, isSelected: Boolean = false
    ): View {
        this.mContext = context
        mSingleContact = contact
        mSession = session
        mBinding.tvGuestChannel.setTypeface(null, Typeface.ITALIC)
        val nameColor: Int = if (isGuestContact()) {

            val guestBorderStroke = ColorResolver.resolveColor(mContext, R.color.color_guest_channel)
            mBinding.contactWalkieTalkieItemIcon.setBorder(guestBorderStroke)
            mBinding.tvGuestChannel.visibility = View.VISIBLE
            guestBorderStroke
        } else {

            val toolbarColor = resolveThemeColor(
                mContext, R.attr.stwColorPrimary,
                R.color.color_blue
            )
            mBinding.contactWalkieTalkieItemIcon.setBorder(0)
            mBinding.tvGuestChannel.visibility = View.GONE
            toolbarColor
        }

        mBinding.tvContactName.setTextColor(nameColor)
        mBinding.tvContactName.text = if (mSingleContact != null) mSingleContact!!.displayName else null

        // The checkbox appears only when a callback is given. The callback's return value, not the
        // tapped state, becomes the stored and shown state, so the callback can refuse a change.
        if (handleOnCheckedChangeListener != null) {
            mBinding.cbContact.visibility = View.VISIBLE
            mBinding.cbContact.setOnCheckedChangeListener { _, isChecked ->
                this.isChecked = handleOnCheckedChangeListener(isChecked)
                mBinding.cbContact.isChecked = this.isChecked
            }
            this.isChecked = isSelected
            mBinding.cbContact.isChecked = this.isChecked
        } else {
            mBinding.cbContact.visibility = View.GONE
        }


        return mBinding.root
    }

    /**
     * Refreshes the parts that depend on call state. Invited contacts never show a priority badge.
     */
    fun updateView(isOnHold: Boolean, isInvited: Boolean) {
        if (isInvited) {
            mBinding.supervisorLevelLayout.visibility = View.GONE
        } else {
            handleSupervisorLevel(mSingleContact)
        }
        // Reduces to isOnHold || isInvited: on hold false and invited true still gives a disabled
        // row.
        val flagDisabledContact = isOnHold && !isInvited || isInvited
        mBinding.guestChannelGradient.visibility = if (isOnHold) View.VISIBLE else View.GONE
        // A disabled row keeps its checkbox but ignores taps, and the stored state is written back
        // onto it.
        mBinding.cbContact.isClickable = !flagDisabledContact
        mBinding.cbContact.isChecked = isChecked
        displayContactItemIcon(flagDisabledContact)
    }

    companion object {
        /**
         * Inflates with attachToRoot false, since the RecyclerView adds the row itself.
         */
        fun create(parent: ViewGroup): VoipContactItemView {
            val binding = ContactItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VoipContactItemView(binding)
        }
    }
}
